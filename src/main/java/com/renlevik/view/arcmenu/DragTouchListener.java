/*
 * Lets a finger drag the centre view and pick an arc item by releasing over it. A press while
 * collapsed opens the menu and marks a drag, and a press while expanded does not. Each move shifts
 * the view by the raw-coordinate delta and asks the arc menu which item is under the finger,
 * hiding the dragged view while it is over one. On release, releaseSelected fires any hovered
 * item. Otherwise a drag release shows the labels, and a release from a press made while expanded
 * closes the menu.
 */
package com.renlevik.view.arcmenu;

import android.view.MotionEvent;
import android.view.View;

/**
 * OnTouchListener for dragging the menu in menu view and selection of arc menu items.
 */
class DragTouchListener implements View.OnTouchListener {
    final ArcMenuFlat menu;
    /**
     * Last raw screen position, updated on every move so each delta is incremental.
     */
    private float downX;
    private float downY;
    /**
     * True only when the press opened the menu.
     */
    private boolean dragging;

    DragTouchListener(ArcMenuFlat menu) {
        this.menu = menu;
        dragging = false;
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Read before any posted toggle runs, so it reflects the state at the time of the press.
        boolean expanded = menu.arcMenu.expanded;

        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_MOVE: {
            float xNew = event.getRawX() ;
            float yNew = event.getRawY() ;
            float dx = xNew - downX;
            float dy = yNew - downY;
            
            view.layout(
            		view.getLeft() + (int)dx, 
            		view.getTop() + (int)dy, 
            		view.getRight() + (int)dx, 
            		view.getBottom() + (int)dy);
            
            downX = xNew;
            downY = yNew;

            // the items are found by their place in the window, so the window's own place on
            // the screen is taken off the finger's
            final int[] win = new int[2];
            view.getRootView().getLocationOnScreen(win);
            boolean hover = menu.arcMenu.updateHover((int) downX - win[0], (int) downY - win[1]);
			if (hover) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            break;
        }
        case MotionEvent.ACTION_DOWN: {
            downX = event.getRawX();
            downY = event.getRawY();
            if (expanded) {
                dragging = false;
            } else {
                menu.arcMenu.setShowLabels(false);
                menu.arcMenu.showItems();
                // The toggle and the centre-view rotation run on a later message.
                menu.post(new Runnable() {
                    public void run() {
                    	menu.arcMenu.toggle(true);
                        menu.rotateCenterView(0, 45);
                    }
                });

                dragging = true;
            }
            break;
        }
        case MotionEvent.ACTION_UP: {
            // Runs on every release; if an item was hovered, it fires the click and starts the
            // collapse.
            boolean hasSelect = menu.arcMenu.releaseSelected();
            if (dragging) {  //在移動狀態下
            	if(hasSelect) {  //會有click event
                	menu.layoutCenterView();
                	menu.arcMenu.setShowLabels(false);
            	}else{  // 單純移動的事件而已
            		menu.layoutCenterView();
            		menu.arcMenu.setShowLabels(true);
            	}
            } else {  //取消的狀態，再按一次(menu app icon)
            	menu.arcMenu.setShowLabels(false);
				if(!hasSelect) {  //沒點到item，會彈出menu
                    // show menu items first
					menu.arcMenu.showItems();
                    menu.post(new Runnable() {
                        public void run() {
                        	menu.arcMenu.toggle(true);
                            menu.rotateCenterView(45, 0);
                        }
                    });
				}
                menu.layoutCenterView();
            }
            // clear drag
            view.setVisibility(View.VISIBLE);
            break;
        }
        }
        // Consuming every event keeps the whole gesture coming to this listener.
        return true;
    }
}
