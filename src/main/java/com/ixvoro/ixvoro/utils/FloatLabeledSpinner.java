/*
 * A FrameLayout that pairs one Spinner with a floating hint label whose text is the spinner's
 * prompt. Each constructor calls setAttributes, which builds the label from styled attributes and
 * adds it as the first child, hidden at alpha 0. When a Spinner child is added later, addView
 * places it at the bottom with a top margin equal to the label's height. setSpinner then shows the
 * label and hooks spinner focus, so the label fades between alpha 1 when focused and 0.33 when
 * not. Animations go through nineoldandroids so that alpha and translation also work on older
 * platforms.
 */
package com.ixvoro.ixvoro.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.ixvoro.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;

public class FloatLabeledSpinner extends FrameLayout {
	/**
	 * Left padding of the label in dip, converted to pixels in setAttributes; at density 1.5 it
	 * becomes (int) 3.0 = 3 px.
	 */
	private static final int DEFAULT_PADDING_LEFT = 2; // default in 2dip
	private TextView mHintTextView;
	private Spinner mSpinner;
	private Context mContext;

	/**
	 * With no attributes the hint view takes the default padding and text appearance.
	 */
	public FloatLabeledSpinner (Context context) {
		super(context);
		mContext = context;
		setAttributes(null);
	}

	public FloatLabeledSpinner (Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setAttributes(attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public FloatLabeledSpinner (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setAttributes(attrs);
	}

	/**
	 * Runs in every constructor, so the label exists before any Spinner reaches addView.
	 */
	private void setAttributes(AttributeSet attrs) {
		mHintTextView = new TextView(mContext);
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.FloatLabeledSpinner);

		//get user defined custom paddings
		int padding = a.getDimensionPixelSize(R.styleable.FloatLabeledSpinner_fletPadding, 0);
		int defaultpaddingLeftInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PADDING_LEFT, getResources().getDisplayMetrics());
		int paddingLeft = a.getDimensionPixelSize(R.styleable.FloatLabeledSpinner_fletPaddingLeft, defaultpaddingLeftInPixels);
		int paddingTop = a.getDimensionPixelSize(R.styleable.FloatLabeledSpinner_fletPaddingTop, 0);
		int paddingRight = a.getDimensionPixelSize(R.styleable.FloatLabeledSpinner_fletPaddingRight, 0);
		int paddingBottom = a.getDimensionPixelSize(R.styleable.FloatLabeledSpinner_fletPaddingBottom, 0);

		Drawable background = a.getDrawable(R.styleable.FloatLabeledSpinner_fletBackground);
		// A nonzero fletPadding overrides all four per-side values, so fletPadding 8px gives 8 on
		// every side even if fletPaddingLeft is set. Zero falls back to the per-side values, where
		// left defaults to the 2dip value.
		if (padding != 0) {
			mHintTextView.setPadding(padding, padding, padding, padding);
		} else {
			mHintTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
		if (background != null) {
			setHintBackground(background);
		}

		mHintTextView.setTextAppearance(mContext, a.getResourceId(R.styleable.FloatLabeledSpinner_fletTextAppearance, android.R.style.TextAppearance_Small));
		// Starting invisible at alpha 0 makes setShowHint(true) take its show branch and fade in
		// from 0 when the Spinner arrives.
		mHintTextView.setVisibility(INVISIBLE);
		AnimatorProxy.wrap(mHintTextView).setAlpha(0f);
		// This call also passes through the overridden addView, but the label is not a Spinner, so
		// it is added unchanged.
		addView(mHintTextView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		a.recycle();
	}

	@SuppressLint("NewApi")
	private void setHintBackground(Drawable background) {
		// setBackground exists from API 16; earlier releases need setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mHintTextView.setBackground(background);
		} else {
			mHintTextView.setBackgroundDrawable(background);
		}
	}

	/**
	 * Inflated children also arrive here, so the Spinner is intercepted whether it is declared in
	 * XML or added in code. A second Spinner throws, and other views pass through with their own
	 * params.
	 */
	@Override
	public final void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child instanceof Spinner) {
			if (mSpinner != null) {
				throw new IllegalArgumentException("Can only have one Edittext subview");
			} else {
				LayoutParams lp = new LayoutParams(params);
				lp.gravity = Gravity.BOTTOM;
				// Reserves room for the label as text size plus vertical padding, so 14px text
				// with 2px top and bottom padding gives an 18px margin. It is computed once, at
				// add time, from the label's current state.
				lp.topMargin = (int) (mHintTextView.getTextSize() + mHintTextView.getPaddingBottom() + mHintTextView.getPaddingTop());
				params = lp;
				setSpinner((Spinner) child);
			}
		}
		super.addView(child, index, params);
	}

	private void setSpinner(Spinner spinner) {
		mSpinner = spinner;
		// The label is still invisible here, so this starts the fade-in, and its start listener
		// makes the label visible.
		setShowHint(true);

		// Replaces any focus listener already set on the Spinner.
		mSpinner.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean gotFocus) {
				onFocusChanged(gotFocus);
			}
		});
		// The label text comes from the prompt; later prompt changes reach the label only through
		// setHint.
		mHintTextView.setText(mSpinner.getPrompt());
		mHintTextView.setVisibility(VISIBLE);
	}

	private void onFocusChanged(boolean gotFocus) {
		// Only a visible label reacts. Gaining focus fades it from 0.33 to 1, and losing focus
		// snaps it to 1 and then fades it to 0.33.
		if (gotFocus && mHintTextView.getVisibility() == VISIBLE) {
			ObjectAnimator.ofFloat(mHintTextView, "alpha", 0.33f, 1.0f).start();
		} else if (mHintTextView.getVisibility() == VISIBLE) {
			AnimatorProxy.wrap(mHintTextView).setAlpha(1f);
			ObjectAnimator.ofFloat(mHintTextView, "alpha", 1.0f, 0.33f).start();
		}
	}

	/**
	 * Animates only a real change of state: it hides a visible label or shows a hidden one, and a
	 * repeated request does nothing. The label slides by one eighth of its height using integer
	 * division, so 40px gives 5px, while it fades.
	 */
	private void setShowHint(final boolean show) {
		AnimatorSet animation = null;
		if (mHintTextView.getVisibility() == View.VISIBLE && show == false) {
			animation = new AnimatorSet();
			ObjectAnimator a1 = ObjectAnimator.ofFloat(mHintTextView, "translationY", 0, mHintTextView.getHeight() / 8);
			ObjectAnimator a2 = ObjectAnimator.ofFloat(mHintTextView, "alpha", 1, 0);
			animation.playTogether(a1, a2);
		} else if (mHintTextView.getVisibility() != View.VISIBLE && show == true) {
			animation = new AnimatorSet();
			ObjectAnimator a1 = ObjectAnimator.ofFloat(mHintTextView, "translationY", mHintTextView.getHeight() / 8, 0);
			ObjectAnimator a2;
			// Reads mSpinner, so the show branch needs a Spinner to be set already.
			if (mSpinner.isFocused()) {
				a2 = ObjectAnimator.ofFloat(mHintTextView, "alpha", 0, 1);
			} else {
				a2 = ObjectAnimator.ofFloat(mHintTextView, "alpha", 0, 0.33f);
			}
			animation.playTogether(a1, a2);
		}
		if (animation != null) {
			animation.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					mHintTextView.setVisibility(VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// The end state fixes alpha at the target: 1 for a focused spinner, 0.33 for an
					// unfocused one, 0 when hidden.
					mHintTextView.setVisibility(show ? VISIBLE : INVISIBLE);
					AnimatorProxy.wrap(mHintTextView).setAlpha(show ? (mSpinner.isFocused() ? 1 : 0.33f) : 0);
				}
			});
			animation.start();
		}
	}

	/**
	 * Null until a Spinner child has been added.
	 */
	public Spinner getSpinner() {
		return mSpinner;
	}

	/**
	 * Needs a Spinner to be added first, since it writes the spinner's prompt as well as the
	 * label.
	 */
	public void setHint(String hint) {
		mSpinner.setPrompt(hint);
		mHintTextView.setText(hint);
	}

	public CharSequence getHint() {
		return mHintTextView.getText();
	}
}
