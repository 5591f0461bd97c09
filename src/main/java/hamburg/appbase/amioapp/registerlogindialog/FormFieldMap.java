/*
 * Lists the register form's field names, and each key maps to the same string. RegisterFormLayout
 * iterates the values and appends "EditText" to each one to look up the view ID by resource name,
 * e.g. "city" becomes cityEditText.
 */
package hamburg.appbase.amioapp.registerlogindialog;

import java.util.HashMap;

class FormFieldMap extends HashMap<String, String> {
    final RegisterFormLayout form;

    FormFieldMap(RegisterFormLayout form){
        super();
        this.form = form;
        put("firstName", "firstName");
        put("lastName", "lastName");
        put("nickname", "nickname");
        put("birthday", "birthday");
        put("phoneNumber", "phoneNumber");
        put("city", "city");
        put("zipcode", "zipcode");
        put("street", "street");
        put("email", "email");
        put("pw", "pw");
        put("anzeigetext", "anzeigetext");
    }

}
