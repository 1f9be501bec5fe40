/*
 * Draws a horizontal bar of fixed pixel height, centred vertically: a background drawable across
 * the full width and a fill drawable across percent of it. setBarType swaps in a fill drawable for
 * each state along with a fixed background. setPercent stores the value and requests a redraw.
 */
package com.sydetec.android.components.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.sydetec.android.templates.R;

public class KWQuestionChoicePercentBar extends View {
  
  public enum KWQuestionChoiceBarType {
    Neutral,
    Selected,
    Correct,
    Wrong
  }
    
  private int percent;
  private int barHeight;
  private KWQuestionChoiceBarType barType;
  
  private Drawable barBackFill;
  private Drawable barFill;

  public KWQuestionChoicePercentBar(Context context, AttributeSet attrs) {
      super(context, attrs);
      TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KWQuestionChoicePercentBar);
      parseAttributes(typedArray);
  }

  private void parseAttributes(TypedArray a) {
      barBackFill = a.getDrawable(1);
      barFill = a.getDrawable(2);
      // Bar thickness in pixels comes from styleable index 0, or 10 when the attribute is absent.
      barHeight = a.getDimensionPixelSize(0, 10);
  }
      
  public void setBarType(KWQuestionChoiceBarType barType) {
    this.barType = barType;
    // Replaces any background given in XML with this fixed drawable.
    barBackFill = getResources().getDrawable(R.drawable.sydetec_timeline_question_choice_bar_background);
    int fillResId = 0;
    switch (barType) {
      case Neutral:
        fillResId = R.drawable.sydetec_timeline_question_choice_bar_neutral_fill;
        break;
      case Selected:
        fillResId = R.drawable.sydetec_timeline_question_choice_bar_selected_fill;
        break;
      case Correct:
        fillResId = R.drawable.sydetec_timeline_question_choice_bar_correct_fill;
        break;
      case Wrong:
        fillResId = R.drawable.sydetec_timeline_question_choice_bar_wrong_fill;
        break;
    }
    // fillResId stays 0 only if no case matched, and then the previous fill is kept.
    if (fillResId != 0)
      barFill = getResources().getDrawable(fillResId);
  }
  
  public int getPercent() {
    return percent;
  }
  
  public void setPercent(int percent) {
    this.percent = percent;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    
    int height = getHeight();
    int width = getWidth();
    // Centres the bar: a height of 30 and a barHeight of 10 give y 10, so the bar covers rows 10
    // to 20.
    int y = (height - barHeight) / 2;
    
    if (barBackFill != null) {
      barBackFill.setBounds(0, y, width, y + barHeight);
      barBackFill.draw(canvas);
    }
    // Multiplying before dividing keeps integer precision: percent 45 and width 200 give 9000 /
    // 100 = 90.
    int endPosX = percent * width / 100;
    if (barFill != null) {
      barFill.setBounds(0, y, endPosX, y + barHeight);
      barFill.draw(canvas);
    }
  }
}
