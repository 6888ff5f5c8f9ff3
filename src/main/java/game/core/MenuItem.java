/*
 * Holds a menu entry's label, its visibility, a submenu or an action callback, and an optional
 * parent menu used to go back. Menu.select calls activate first, then either goBack or opening the
 * submenu, depending on the flags.
 */
package game.core;

public class MenuItem
{
  private Menu submenu;
  private Menu parent;
  private MenuListener action;
  public String label;
  private boolean hasSubmenu;
  private boolean hasParent;
  private boolean visible;

  public MenuItem(String label)
  {
    this.label = label;
    this.visible = true;
  }

  public void setSubmenu(Menu submenu) {
    this.submenu = submenu;
    this.hasSubmenu = true;
  }

  public void setAction(MenuListener action) {
    this.action = action;
    // Clearing the flag means whichever of setSubmenu and setAction runs later decides whether
    // select opens a submenu.
    this.hasSubmenu = false;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean getVisible() {
    return this.visible;
  }

  public void setParent(Menu parent) {
    this.parent = parent;
    this.hasParent = true;
  }

  public boolean hasSubmenu() {
    return this.hasSubmenu;
  }

  public boolean hasParent() {
    return this.hasParent;
  }

  public Menu getSubmenu() {
    return this.submenu;
  }

  public String getLabel() {
    return this.label;
  }

  public void activate() {
    if (this.action == null) return;
    this.action.handleCommand(this);
  }

  public void goBack() {
    this.parent.resetCursor();
  }
}
