/*
 * Holds one drawer entry: a title, two icon resources, a badge counter and a selection flag. The
 * fragment changes the flag in place, and the adapter reads it to pick the title colour and,
 * through getIconRes, the icon.
 */
package hamburg.appbase.amioapp.b;

///
/// A simple item for the ListAdapter used by the DrawerFragment
///
public class NavigationItem {

	private String title;
    private int normalIconRes;
    private int selectedIconRes;
	private int counter;
    private boolean selected;

	public NavigationItem (String title, int normalIconRes, int selectedIconRes, int counter, boolean selected) {
		this.title = "";
        this.selected = false;
		this.title = title;
        this.normalIconRes = normalIconRes;
        this.selectedIconRes = selectedIconRes;
		this.counter = counter;
        this.selected = selected;
	}
	public void setCounter(int counter) {
		this.counter = counter;
	}
    public void setSelected(boolean sel) {
        selected = sel;
    }
    public boolean isSelected () { return selected; }
	public String getTitle() {
		return title;
	}
	public int getCounter() {
		return counter;
	}
	public int getIconRes() {
        // If selected is true this returns selectedIconRes; otherwise it returns normalIconRes.
        return selected ? selectedIconRes:normalIconRes;
	}
	
}
