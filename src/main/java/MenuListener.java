/**
 * Callback that MainMenu implements to receive the selected MenuItem.
 */
public interface MenuListener {
	
	public void onItemSelected(MenuItem item);

}
