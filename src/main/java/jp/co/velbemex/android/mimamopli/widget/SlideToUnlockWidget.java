/*
 * Lets the user drag a button along a horizontal track and reports completion when it is released
 * at the far end. Touch events move the button by changing the left margin in moveParams, clamped
 * to the track width that a layout listener measures. On release the button is sent to the right
 * end, which calls OnAfterSliding, or back to the left end. Touch handling stops while status says
 * an animation is running.
 */
package jp.co.velbemex.android.mimamopli.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;

public class SlideToUnlockWidget extends RelativeLayout implements
      View.OnTouchListener {
   private final int STATUS_ANIMATION_DONE = 0;
   private final int STATUS_ANIMATION = 1;
   /**
    * Distance between the finger's raw screen x and the button's left margin at touch down, so the
    * button keeps its offset under the finger.
    */
   private int deltaX = 0;
   private int rootW = 0;
   private int buttonW = 0;
   private int srcX = 0;
   /**
    * Left margin at the track's end, rootW minus buttonW, set once layout has measured both.
    */
   private int dstX = 0;
   private int status = STATUS_ANIMATION_DONE;
   private Context mContext = null;

   private RelativeLayout root = null;
   private Button mButton = null;
   private TextView mText = null;
   private ViewGroup.LayoutParams buttonParams = null;
   private LayoutParams moveParams = null;
   private LayoutInflater inflater = null;
   private RelativeLayout layout = null;

   private TranslateAnimation goRight = null;
   private TranslateAnimation goLeft = null;
   private OnAfterSliding mOnUnlock = null;

   public interface OnAfterSliding {
      public void onAfterSliding();
   }

   public SlideToUnlockWidget(Context context) {
      super(context);
      init(context);
   }

   public SlideToUnlockWidget(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context);
   }

   /**
    * Inflates the track and copies the button's layout params into moveParams, which every later
    * move edits. Widths are known only after layout, so the listener recomputes the end position
    * and rebuilds the animations on each layout pass.
    */
   public void init(Context context) {
      mContext = context;
      inflater = (LayoutInflater) mContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      layout = (RelativeLayout) inflater.inflate(
            GeneralLayout.getLayout(R.array.layout_widget_slidetounlock),
            null);
      root = (RelativeLayout) layout.findViewById(R.id.slidetounlock);
      mButton = (Button) layout.findViewById(R.id.btnHold);
      mText = (TextView) layout.findViewById(R.id.txtSlideToUnlock);

      buttonParams = mButton.getLayoutParams();
      moveParams = new LayoutParams(buttonParams);
      resetButtonPosition();

      ViewTreeObserver vto = layout.getViewTreeObserver();
      vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout() {
            rootW = layout.getWidth();
            buttonW = mButton.getWidth();
            srcX = 0;
            dstX = rootW - buttonW;
            initAnimation();
         }
      });

      addView(layout);
   }

   /**
    * Puts the button back at the left end and rewires its touch listener. Every move also sets
    * these negative right and bottom margins.
    */
   public void resetButtonPosition() {
      moveParams.leftMargin = 0;
      moveParams.topMargin = 0;
      moveParams.bottomMargin = -250;
      moveParams.rightMargin = -250;
      mButton.setLayoutParams(moveParams);
      mButton.setOnTouchListener(this);
   }

   /**
    * Builds both snap animations from the current margin: goLeft goes to srcX and goRight to dstX.
    * Each end listener writes the final margin into moveParams, so the button stays there after
    * its animation is cleared.
    */
   private void initAnimation() {
      goLeft = new TranslateAnimation(moveParams.leftMargin, srcX, 0, 0);
      goLeft.setAnimationListener(new Animation.AnimationListener() {

         @Override
         public void onAnimationStart(Animation animation) {
            status = STATUS_ANIMATION;
            onAnimationEnd(animation);
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationEnd(Animation animation) {
            status = STATUS_ANIMATION_DONE;
            moveParams.leftMargin = srcX;
            moveParams.rightMargin = -250;
            moveParams.bottomMargin = -250;
            mButton.setLayoutParams(moveParams);
            mButton.clearAnimation();
            invalidate();
         }
      });

      goRight = new TranslateAnimation(moveParams.leftMargin, dstX, 0, 0);
      goRight.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationStart(Animation animation) {
            status = STATUS_ANIMATION;
            onAnimationEnd(animation);
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationEnd(Animation animation) {
            status = STATUS_ANIMATION_DONE;
            moveParams.leftMargin = dstX;
            moveParams.rightMargin = -250;
            moveParams.bottomMargin = -250;
            mButton.setLayoutParams(moveParams);
            mButton.clearAnimation();
            invalidate();
            // Only the move to the right end reports to the listener.
            if(mOnUnlock != null) {
               mOnUnlock.onAfterSliding();
            }
         }
      });
   }

   public void setText(String text) {
      mText.setText(text);
   }
   
   public void setOnAfterSliding(OnAfterSliding onAfterSliding){
      this.mOnUnlock = onAfterSliding;
   }

   @Override
   public boolean onTouch(View v, MotionEvent event) {
      // Touches are ignored while status is STATUS_ANIMATION. Returning false leaves the event
      // unconsumed in every case.
      if (status == STATUS_ANIMATION) {
         return false;
      }
      int X = (int) event.getRawX();
      switch (v.getId()) {
         case R.id.btnHold:
            switch (event.getAction()) {
               case MotionEvent.ACTION_DOWN:
                  // Example: a finger at raw x 150 with margin 50 gives deltaX 100.
                  deltaX = X - moveParams.leftMargin;
                  break;
               case MotionEvent.ACTION_MOVE:
                  // Follows the finger, clamped to 0 through rootW minus buttonW. With a 400 px
                  // track, a 100 px button and deltaX 100, a finger at raw x 450 gives 350,
                  // clamped to 300.
                  int tmp = X - deltaX;
                  if (tmp < 0) {
                     tmp = 0;
                  } else if (tmp + buttonW > rootW) {
                     tmp = rootW - buttonW;
                  }
                  moveParams.leftMargin = tmp;

                  moveParams.rightMargin = -250;
                  moveParams.bottomMargin = -250;
                  mButton.setLayoutParams(moveParams);
                  break;
               case MotionEvent.ACTION_UP:
                  // Unlocks when the button's right edge reaches the track's end, e.g. margin 300
                  // for a 400 px track and 100 px button.
                  if (moveParams.leftMargin + buttonW >= rootW) {
                     mButton.clearAnimation();
                     mButton.startAnimation(goRight);
                  } else {
                     mButton.clearAnimation();
                     mButton.startAnimation(goLeft);
                  }
                  break;
               default:
                  break;
            }
            break;
      }
      return false;
   }

   /**
    * Clears backgrounds and drawing caches, cancels both animations and drops the references.
    * Touch handling and setText read these fields, so call this last.
    */
   public void free() {
      if (root != null) {
         root.setBackgroundResource(0);
         root.destroyDrawingCache();
         root = null;
      }
      if (mButton != null) {
         mButton.setBackgroundResource(0);
         mButton.destroyDrawingCache();
         mButton = null;
      }
      if(mText != null) {
         mText.setBackgroundResource(0);
         mText.destroyDrawingCache();
         mText = null;
      }
      if (layout != null) {
         layout.setBackgroundResource(0);
         layout.destroyDrawingCache();
         layout = null;
      }
      if (inflater != null) {
         inflater = null;
      }
      if (goLeft != null) {
         goLeft.cancel();
         goLeft = null;
      }
      if (goRight != null) {
         goRight.cancel();
         goRight = null;
      }
   }
}
