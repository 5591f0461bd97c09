/*
 * Row tap handler. For an editable line it opens the select dialog for select-type lines and the
 * edit dialog for all others.
 */
package hamburg.appbase.amioapp;

import android.view.View;

class PropertyLineClickListener implements View.OnClickListener {
	final PropertyLineView view;
	PropertyLineClickListener(PropertyLineView view) {
		this.view = view;
	}
	@Override
	public void onClick(View v) {
		if (view.editable != false) {
			if (view.isSelectType()) {
				view.showSelectDialog();
			} else {
				view.showEditDialog();
			}
		}
	}
}
