/*
 * Draws a list of labelled items as a menu and moves a highlight through them, with submenus
 * nested through items. While opened is -1, paint, select, moveUp and moveDown act on this level.
 * Otherwise each call goes to the opened item's submenu, so only the deepest open level responds.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Menu {
	
	private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.SIZE_MEDIUM, Font.STYLE_PLAIN);
	private Vector items;
	private byte selected;
	/**
	 * -1 means this level is shown; any other value is the index of the item whose submenu takes
	 * painting and input.
	 */
	private byte opened;
	private int height;
	private int width;

	public Menu(int width, int height)
	{
		this.items = new Vector();
		this.width = width;
		this.height = height;
		this.opened = -1;
		this.selected = 0;
	}

	public void addItem(MenuItem item)
	{
		items.addElement( item );
	}

	public void paint(Graphics scr, int x, int y)
	{
		if(opened == -1)
		{
			scr.setColor(0x036A);
			scr.fillRect(x, y, width, height);		
	
			scr.setColor(0x00FFFFFF);
			scr.setFont(font);

			int mw = width / 2;
			byte i = -1;
			int st = selected-1;
			if(st<0) st = 0;
			// Example: selected 3 gives st 2 and end 7; with 6 items end drops to 6, so items 0 to
			// 5 are drawn.
			int end = st + 5;
			if(end>items.size()) 
			{
				st = selected-2;
				if(st<0) st = 0;
				end = items.size();
			}

			for(int j = 0; j < end; j++)
			{
				MenuItem mi;
				mi = (MenuItem)items.elementAt(j);
				if(mi.visible)
				{
					// i counts only visible items, so each visible label gets the next 15-pixel
					// row and hidden items leave no gap.
					i++;
					if(selected == j) 
					{
						scr.setColor(0x000000C0);
						scr.fillRect(x + 1, (y + 2) + i * 15 - 2, width - 2, 15);
						scr.setColor(0x00FFFFFF);
						scr.drawRect(x + 1, (y + 2) + i * 15 - 2, width - 2, 15);
					}
					scr.setColor(0x00FFFFFF);
					scr.drawString	(
					mi.label,
					width + x - mw,
					y + 2 + i * 15,
					Graphics.TOP | Graphics.HCENTER
					);
				}
			}
		}
		else
		{
			((MenuItem)items.elementAt(opened)).submenu.paint(scr, x, y);
		}
	}

	public void select()
	{
		if(opened == -1)
		{		
			MenuItem mi = (MenuItem)items.elementAt(selected);
			mi.activate();
			// After its action runs, an item with a parent resets that parent menu, which closes
			// the parent's open submenu; otherwise an item with a submenu opens it.
			if(mi.hasParent) mi.goBack();
			else if(mi.hasSubmenu) opened = selected;
		}
		else
		{
			((MenuItem)items.elementAt(opened)).submenu.select();
		}
	}

	public void moveUp()
	{
		if(opened == -1)
		{
			selected--;
			if(selected < 0) selected = 0;
			// Hidden items are skipped by recursing in the same direction; clamping keeps the
			// index within the list at either end, and a hidden item there turns the skip back.
			if(!((MenuItem)items.elementAt(selected)).visible) { if(selected == 0) moveDown(); else moveUp(); }
		}
		else
		{
			((MenuItem)items.elementAt(opened)).submenu.moveUp();
		}
	}

	public void moveDown()
	{
		if(opened == -1)
		{
			selected++;
			if(selected == items.size()) selected--;
			if(!((MenuItem)items.elementAt(selected)).visible) { if(selected == items.size() - 1) moveUp(); else moveDown(); }
		}
		else
		{
			((MenuItem)items.elementAt(opened)).submenu.moveDown();
		}
	}

	public void reset()
	{
		selected = 0;
		opened = -1;
	}
}
