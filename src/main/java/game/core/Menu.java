/*
 * Draws and drives a text menu whose items may open nested menus. While activeItem is -1 the menu
 * handles paint, select and cursor moves itself; once select opens an item's submenu, each later
 * call is forwarded to that submenu, so nested menus form a chain. An item with a parent calls
 * that parent's resetCursor on select, which returns control to the parent's top level. Hidden
 * items are skipped both when painting and when moving the cursor.
 */
package game.core;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Menu
{
  /**
   * Proportional face, plain style, small size.
   */
  private static final Font font = Font.getFont(64, 0, 8);
  private Vector items;
  private byte cursor;
  private byte activeItem;
  private int height;
  private int width;
  public static final byte PADDING = 3;
  public static final byte ROW_HEIGHT = 12;
  private static final int VISIBLE_ROWS = 3;

  public Menu(int width, int height) {
    this.items = new Vector();
    this.width = width;
    this.height = height;
    this.activeItem = -1;
    this.cursor = 0;
  }

  public void addItem(MenuItem item)
  {
    this.items.addElement(item);
  }

  public void paint(Graphics graph, int startX, int startY) {
    if (this.activeItem == -1) {
      graph.setColor(874);
      graph.fillRect(startX, startY, this.width, this.height);

      graph.setColor(16777215);
      graph.setFont(font);

      // startX cancels out, so ax is half the width, and anchor 17 (HCENTER|TOP) centres each
      // label on that point.
      int ax = (this.width + startX - startX) / 2;

      byte rowNum = -1;
      // show up to three rows around the cursor
      int first = this.cursor - 1;
      if (first < 0) first = 0;
      int k = first + 3;
      // Near the end of the list the window shifts up; for example, with five items and cursor 4,
      // first is 3 and k is 6 > 5, so first becomes 2 and k becomes 5, showing rows 2 to 4.
      if (k > this.items.size()) {
        first = this.cursor - 2;
        if (first < 0) first = 0;

        k = this.items.size();
      }
      for (int i = first; i < k; i++)
      {
        MenuItem item = (MenuItem)this.items.elementAt(i);
        if (!item.getVisible()) {
          continue;
        }
        // rowNum counts only drawn rows, so a hidden item leaves no gap.
        rowNum = (byte)(rowNum + 1);

        if (this.cursor == i) {
          graph.setColor(192);
          graph.fillRect(startX + 1, startY + 3 + 12 * rowNum - 2, this.width - 2, 12);
          graph.setColor(16777215);
          graph.drawRect(startX + 1, startY + 3 + 12 * rowNum - 2, this.width - 2, 12);
        }

        graph.setColor(16777215);
        graph.drawString(item.getLabel(), this.width + startX - ax, startY + 3 + rowNum * 12, 17);
      }
    } else {
      ((MenuItem)this.items.elementAt(this.activeItem)).getSubmenu().paint(graph, startX, startY);
    }
  }

  public void select()
  {
    if (this.activeItem == -1) {
      MenuItem item = (MenuItem)this.items.elementAt(this.cursor);

      item.activate();

      if (item.hasParent())
        item.goBack();
      else if (item.hasSubmenu())
        this.activeItem = this.cursor;
    } else {
      ((MenuItem)this.items.elementAt(this.activeItem)).getSubmenu().select();
    }
  }

  public void moveUp() {
    if (this.activeItem == -1) {
      // The cursor is clamped at 0; if it lands on a hidden item the search goes on, turning
      // downward at the top.
      this.cursor = (byte)(this.cursor - 1); if (this.cursor < 0)
        this.cursor = 0;
      if (!((MenuItem)this.items.elementAt(this.cursor)).getVisible()) {
        if (this.cursor == 0) moveDown(); else moveUp();
      }
    }
    else
    {
      ((MenuItem)this.items.elementAt(this.activeItem)).getSubmenu().moveUp();
    }
  }

  public void moveDown() {
    if (this.activeItem == -1) {
      // At the last index the step is undone, and a hidden item there turns the search upward.
      this.cursor = (byte)(this.cursor + 1); if (this.cursor == this.items.size())
        this.cursor = (byte)(this.cursor - 1);
      if (!((MenuItem)this.items.elementAt(this.cursor)).getVisible()) {
        if (this.cursor == this.items.size() - 1) moveUp(); else moveDown();
      }
    }
    else
    {
      ((MenuItem)this.items.elementAt(this.activeItem)).getSubmenu().moveDown();
    }
  }

  public void resetCursor() {
    this.cursor = 0;
    this.activeItem = -1;
  }
}
