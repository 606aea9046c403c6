/*
 * Lays out and animates an arc menu anchored at the bottom-right corner, fanning items across a
 * quarter circle from 180 to 270 degrees. Every method derives the same arc centre: the width and
 * height minus half an item and the padding plus margin. Items sit on the arc at the full radius
 * when opened and collapse onto the centre when closed. Labels go just above their item, and icons
 * are stacked on the centre. The last item's animation end calls onAnimationFinished.
 */
package com.renlevik.view.arcmenu;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BaseInterpolator;
import android.view.animation.OvershootInterpolator;

import common.utils.AppUtils;

public class ReverseArcLayout extends ArcLayout{

	public ReverseArcLayout(Context context) {
		super(context);

		// The arc spans the upper-left quarter around the corner centre; addChildViews later
		// narrows it for small menus.
		startAngle = 180;
		endAngle = 270;
		labelPadding = AppUtils.dpToPx(context, 4);
	}

	 @Override
	 protected void animateItem(final View item, final int index, final long baseDuration) {
		 final boolean showing = opened;
		 final int paddingEclosure = padding + margin;
		 // Centre of the arc in this view's own coordinates, inset so a full item fits inside the
		 // corner.
		 final int layoutCenterOffsetX = getWidth() - itemSize / 2 - paddingEclosure;
		 final int layoutCenterOffsetY = getHeight() - itemSize / 2 - paddingEclosure;
		 // The end position uses radius 0 when opened is true and the full radius otherwise, so
		 // the item's translation runs between the arc and the centre.
		 final int itemRadius = showing ? 0 : radius;
		 item.setVisibility(View.VISIBLE);

		 final int itemCount = items.size();
		 // Items are spread evenly across the span, for example 3 items over 180 to 270 give 45
		 // degrees apart: 180, 225 and 270.
		 final float divergeAngle = (endAngle - startAngle) / (itemCount - 1);
		 final float itemAngle = index == 0 ? startAngle : startAngle + index * divergeAngle;
		 final Rect itemEndRect = ArcLayout.getItemRect(
				layoutCenterOffsetX, layoutCenterOffsetY, itemRadius,
				itemAngle, itemSize);
		 // Offsets are measured from the item's current laid-out position, so the animation is a
		 // relative translation.
		 final int offsetX = (itemEndRect.left - item.getLeft());
		 final int offsetY = (itemEndRect.top - item.getTop());

		 final BaseInterpolator interpolator =
				 showing ? new AccelerateInterpolator() : new OvershootInterpolator(1.5f);

		 final long startDelay = ArcLayout.computeStartDelay(
				 itemCount, showing, index, 0.1f, baseDuration, interpolator);

		 Animation animation = showing ?
				 ArcLayout.createOpenAnimation(0f, offsetX, 0f, offsetY, startDelay, baseDuration, interpolator)
		 :ArcLayout.createCloseAnimation(0f, offsetX, 0f, offsetY, startDelay, baseDuration, interpolator);

		 // Only the item ranked last by computeIndex reports completion, so onAnimationFinished
		 // runs once per open or close.
		 final boolean lastItem = ArcLayout.computeIndex(showing, itemCount, index) == itemCount - 1;
		 animation.setAnimationListener(new Animation.AnimationListener() {
		 	@Override
		 	public void onAnimationStart(Animation animation) {}

		 	@Override
		 	public void onAnimationRepeat(Animation animation) {}

		 	@Override
		 	public void onAnimationEnd(Animation animation) {
		 		if(lastItem)
		 		{
		 			// Posting with zero delay defers the callback to the message queue, after this
		 			// animation callback returns.
		 			postDelayed(new Runnable() {
		 				@Override
		 				public void run() {
		 					onAnimationFinished();
		 				}
		 			}, 0);
		 		}
		 	}
		 });
		 item.setAnimation(animation);
	 }

	@Override
	void addChildViews() {
		// Children are added labels first, then icons, then items, so items draw above icons and
		// labels.
		for(int i = 0; i < labels.size(); ++i)
		{
			addView(labels.get(i));
		}
		for(int i = 0; i < icons.size(); ++i)
		{
			addView(icons.get(i));
		}
		for(int i = 0; i < items.size(); ++i)
		{
			addView(items.get(i));
		}
		// With one or two items the span shrinks to 192 to 258, so two items sit 66 degrees apart.
		if(items.size() <= 2)
		{
			startAngle = 192;
			endAngle = 258;
		}else
		{
			startAngle = 180;
			endAngle = 270;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int paddingEclosure = padding + margin;
		final int layoutCenterOffsetX = r - l - itemSize / 2 - paddingEclosure;
		final int layoutCenterOffsetY = b - t - itemSize / 2 - paddingEclosure;
		// When closed all items are laid out at radius 0, stacked on the corner centre.
		final int radius = opened ? this.radius : 0;

		final int itemCount = items.size();
		final float divergeAngle = (endAngle - startAngle) / (itemCount - 1);
		float currentAngle = startAngle;

		for (int i = 0; i < itemCount; i++) {
			final Rect itemEndRect = ArcLayout.getItemRect(
					layoutCenterOffsetX, layoutCenterOffsetY, radius, currentAngle, itemSize);
			currentAngle += divergeAngle;

			final View item = items.get(i);
			item.layout(itemEndRect.left, itemEndRect.top, itemEndRect.right, itemEndRect.bottom);
			// Labels are indexed like items, so each item needs a label at the same index.
			final View label = labels.get(i);
			if(showLabels && !animating)
				if(opened)
				{
					// Measuring with zero specs (UNSPECIFIED) lets the label take its content size
					// before it is centred over the item and placed labelGap above it.
					label.measure(0, 0);
					int x = itemEndRect.left + itemEndRect.width() / 2 - label.getMeasuredWidth() / 2;
					labels.get(i).layout(x, itemEndRect.top - label.getMeasuredHeight() - labelGap, x + label.getMeasuredWidth(), itemEndRect.top - labelGap);
					label.setVisibility(View.VISIBLE);
				}else
					label.setVisibility(View.INVISIBLE);
		}

		layoutIcons();
	}

	@Override
	int[] getCenter() {
		// Unlike the other methods this uses getRight and getBottom, so the point is in the
		// parent's coordinates.
		return new int[]{getRight() - itemSize / 2 - padding - margin, getBottom() - itemSize / 2 - padding - margin};
	}

	@Override
	protected void layoutIcons()
	{
		final int layoutCenterOffsetX = getWidth() - (itemSize / 2 + padding + margin);
		final int layoutCenterOffsetY = getHeight() - itemSize / 2 - padding - margin;

		int count = icons.size();
		int item_sub_half_width = iconSize / 2;
		int item_sub_half_height = iconSize / 2;
		for(int i = 0; i < count; ++i)
		{
			View View = icons.get(i);
			View.setVisibility(View.VISIBLE);
			// Every icon gets the same iconSize square centred on the arc centre.
			View.layout(layoutCenterOffsetX - item_sub_half_width, layoutCenterOffsetY - item_sub_half_height, layoutCenterOffsetX + item_sub_half_width, layoutCenterOffsetY + item_sub_half_height);
		}

		// Icons are laid out visible first and hidden again when closed, so their bounds stay
		// current either way.
		if(!opened)
			for(View i : icons)
			{
				i.setVisibility(View.INVISIBLE);
			}
	}

	@Override
	protected void layoutItems() {
		final int radius = opened ? this.radius : 0;

		final int itemCount = items.size();
		final float divergeAngle = (endAngle - startAngle) / (itemCount - 1);
		float currentAngle = startAngle;

		final int paddingEclosure = padding + margin;
		final int layoutCenterOffsetX = getWidth() - itemSize / 2 - paddingEclosure;
		final int layoutCenterOffsetY = getHeight() - itemSize / 2 - paddingEclosure;
		if(opened)
		{
			if(labelAnimation == null)
			{
				// One 300 ms fade-in is created lazily and shared by every label.
				labelAnimation = new AlphaAnimation(0, 1);
				labelAnimation.setDuration(300);
			}
			for (int i = 0; i < itemCount; i++) {
				final Rect itemEndRect = ArcLayout.getItemRect(
						layoutCenterOffsetX, layoutCenterOffsetY, radius, currentAngle, itemSize);
				currentAngle += divergeAngle;

				final View item = items.get(i);
				item.layout(itemEndRect.left, itemEndRect.top, itemEndRect.right, itemEndRect.bottom);

				if(showLabels && !animating)
				{
					View view = labels.get(i);
					view.measure(0, 0);
					int x = itemEndRect.left + itemEndRect.width() / 2 - view.getMeasuredWidth() / 2;
					labels.get(i).layout(x, itemEndRect.top - view.getMeasuredHeight() - labelGap, x + view.getMeasuredWidth(), itemEndRect.top - labelGap);
					view.setVisibility(View.VISIBLE);
					view.startAnimation(labelAnimation);
				}
			}
			// After the items are placed, the selected item is enlarged. The closed branch
			// restores it instead.
			enlargeItem(selectedIndex);
		}else
		{
			for(int i = 0; i < itemCount; ++i)
			{
				final Rect itemEndRect = ArcLayout.getItemRect(
						layoutCenterOffsetX, layoutCenterOffsetY, radius, currentAngle, itemSize);
				currentAngle += divergeAngle;
				
				View item = items.get(i);
				item.layout(itemEndRect.left, itemEndRect.top, itemEndRect.right, itemEndRect.bottom);
				if(showLabels && !animating)
					labels.get(i).setVisibility(View.INVISIBLE);
			}
			restoreItem(selectedIndex);
		}
	}

}
