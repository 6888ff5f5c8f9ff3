/**
 * Holds a label, a visible flag, an optional submenu or listener, and a parent menu. setAction
 * clears hasSubmenu, so whichever of the two setters runs last decides it. goBack resets the
 * parent, which Menu calls only after setParent.
 */
public class MenuItem {
	
	public Menu submenu;
	private Menu parent;
	private MenuListener action;
	public String label;
	public boolean hasSubmenu;
	public boolean hasParent;
	public boolean visible;
	
	public MenuItem( String label ) 
	{
		this.label = label;
		visible = true;
	}
	
	public void setSubmenu(Menu submenu)
	{
		this.submenu = submenu;
		this.hasSubmenu = true;
	}
	
	public void setAction(MenuListener a)
	{
		this.action = a;
		this.hasSubmenu = false;
	}
	
	public void setParent(Menu parent)
	{
		this.parent = parent;
		this.hasParent = true;
	}
	
	public void activate()
	{
		if(action == null) return;
		action.onItemSelected(this);
	}
	
	public void goBack()
	{
		parent.reset();
	}
}
