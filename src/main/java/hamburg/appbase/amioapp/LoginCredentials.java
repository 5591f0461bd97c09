/*
 * Holds a mail address, a password and a box-and-PIN flag for login, and copies them to and from
 * SharedPreferences under the keys isboxandpin, mail and password. Fields default to empty strings
 * and false, which is also what load returns for missing keys.
 */
package hamburg.appbase.amioapp;

import android.content.SharedPreferences;

public class LoginCredentials {
	public LoginCredentials() {
	}

	public LoginCredentials(String password, String eMail, boolean boxAndPin) {
		this.password = password;
		this.mail = eMail;
		this.boxAndPin = boxAndPin;
	}

	private String password = "";
	private String mail = "";
	private boolean boxAndPin = false;

	public void setPassword(String password) {
		this.password = password;
	}

	public void setBoxAndPin(boolean boxAndPin) {
		this.boxAndPin = boxAndPin;
	}

	static LoginCredentials load(SharedPreferences prefs) {
		LoginCredentials cred = new LoginCredentials();
		cred.setBoxAndPin(prefs.getBoolean("isboxandpin", false));
		cred.setPassword(prefs.getString("password", ""));
		cred.setMail(prefs.getString("mail", ""));
		return cred;
	}

	static void save(LoginCredentials creds, SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isboxandpin", creds.isBoxAndPin());
		editor.putString("mail", creds.getMail());
		editor.putString("password", creds.getPassword());
		// apply updates the in-memory preferences at once and writes them to disk asynchronously.
		editor.apply();
	}

	boolean isIncomplete() {
		// Empty means missing, so freshly constructed credentials, or credentials loaded when no
		// keys were saved, count as incomplete.
		return this.password.isEmpty() || this.mail.isEmpty();
	}

	public String getPassword() {
		return password;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getMail() {
		return mail;
	}

	public boolean isBoxAndPin() {
		return boxAndPin;
	}
}
