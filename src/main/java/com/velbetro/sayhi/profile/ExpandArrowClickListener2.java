/*
 * Turns a card's arrow half a turn around its centre and toggles the card open or shut on each
 * click.
 */
package com.velbetro.sayhi.profile;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import common.customview.ExpandableCardView;

class ExpandArrowClickListener2 implements View.OnClickListener {
	final ExpandableCardView cardView;
	final ImageView arrowView;
	
	ExpandArrowClickListener2(PrivacySettingsActivity a ,ExpandableCardView card,ImageView arrow) {
		cardView = card;
		arrowView = arrow;
	}
	
	@Override
	public void onClick(final View v) {
		final int from;
		final int to;
		// isExpanded is checked before toggle, so a collapsed card turns its arrow 0 to 180
		// degrees while it opens.
		if (cardView.isExpanded()) {
			from = 180;
			to = 0;
		}
		else {
			from = 0;
			to = 180;
		}

		RotateAnimation anim = new RotateAnimation(from, to,
		        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(200);
		// Without fill-after, the arrow would snap back to its start angle after 200 ms.
		anim.setFillAfter(true);
		anim.setFillBefore(true);
		arrowView.startAnimation(anim);

		cardView.toggle(-1);
	}
}
