/*
 * Draws translucent colored boxes over the current page or two-page spread, one for each search
 * match on it, and keeps them aligned as the page is zoomed or panned. getTextHighLight rebuilds
 * the box views and the parallel currentHighLights list from the shared match list. The
 * changeTextHighLightScale overloads then size and place each box, scrollTextHighLight follows the
 * pan, and getTextHighLightColor picks each box's color. init must run first, because every other
 * method reads the layout and viewer state it stores.
 */
package com.dalvivo.actibook.activity.viewer;

import android.content.Context;
import android.graphics.Color;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.dalvivo.actibook.entity.Text;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.util.ViewerUtil;
import com.dalvivo.actibook.viewer.search.TextSearchActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class TextHighLightAreasView extends AbsoluteLayout{

  private BaseViewerActivity mViewer;
  private ViewerState mState;
  /**
   * Parallel to the child views of mTextHighLightArea: entry i is the Text drawn by child i. Every
   * method indexes both by the same i, so they must be rebuilt together.
   */
  ArrayList<Text> currentHighLights = new ArrayList<Text>();

  private AbsoluteLayout mTextHighLightArea;
  /**
   * Index into TextSearchActivity.matchTexts of the selected match; -1 means none is selected.
   */
  private int mChoiceTextHighLight = -1;
  public TextHighLightAreasView(Context context){
    super(context);
  }

  public void init(BaseViewerActivity viewer){
    this.mViewer = viewer;
    this.mState = viewer.mState;
    mTextHighLightArea = (AbsoluteLayout)viewer.findViewById(AppInfo.getIdIdentifier("TextHightLights"));
  }

  public void displayTextHighLight(int pageNo){
    displayTextHighLight(pageNo,false);
  }

  /**
   * Resizes and repositions every box first, then repaints each one so that only the selected
   * match gets the selected color.
   */
  public void displayTextHighLight(int pageNo,boolean isPushMenu){
    changeTextHighLightScale();
    scrollTextHighLight();
    int textOfCount = mTextHighLightArea.getChildCount();
    for(int j = 0; j < textOfCount; j++){
      mTextHighLightArea.getChildAt(j).setBackgroundColor(getTextHighLightColor(currentHighLights.get(j)));
    }
  }

  /**
   * Makes every box fully transparent but keeps the views, so a later displayTextHighLight can
   * show them again without rebuilding.
   */
  public void hideTextHighLight(){
    int textOfCount = mTextHighLightArea.getChildCount();
    for(int j = 0; j < textOfCount; j++){
      mTextHighLightArea.getChildAt(j).setBackgroundColor(Color.argb(0,0,0,0));
    }
  }

  /**
   * Scrolls the layout by the negative of the page translation so the boxes move with the page; a
   * translateX of 40 gives scrollTo(-40, …), shifting the boxes 40 px right.
   */
  public void scrollTextHighLight(){
    mTextHighLightArea.scrollTo((int)-mState.getCurrentView().getTranslateX(), (int)-mState.getCurrentView().getTranslateY());
  }

  public void changeTextHighLightScale(){

    int textOfCount = mTextHighLightArea.getChildCount();
    for(int i = 0; i < textOfCount; i++){
      Text mTextData = currentHighLights.get(i);

      // mPageSize is the base page scale; the current zoom factor is applied on top of it further
      // down.
      float scaleTemp = mState.mPageSize;
      int currentTranslateTemp_Y = (int)ViewerUtil.getPostTranslateY(mState.mDisplayInfo.getHeightPixels(), mState.getBookHf(), scaleTemp, mState.getOrientation(), mState.isMinScale(), mState.mIsSpread);
      int currentTranslateTemp_X = (int)ViewerUtil.getPostTranslateX(mState.mDisplayInfo.getWidthPixels(), mState.getBookWf(), scaleTemp, mState.getOrientation(), mState.isMinScale(), mState.mIsSpread);
      float scale = mState.getCurrentScale();
      float bookScale = 1;
      // For an HD book, Text coordinates are in mBook.getW() units and must be converted to
      // getBookWf() units; e.g. 1000 / 2000 gives 0.5.
      if(mState.isHasHDBook()){
        bookScale = mState.getBookWf()/mState.mBook.getW();
      }

      float highLightWidth = (int)(mTextData.getW() * bookScale   * scaleTemp);
      float highLightHeight = (int)(mTextData.getH() * bookScale   * scaleTemp);
      float highLightX = (int)(mTextData.getX()  * bookScale  * scaleTemp);
      float highLightY = (int)(mTextData.getY()  * bookScale  * scaleTemp);
      currentTranslateTemp_Y = (int)(currentTranslateTemp_Y * scale);
      currentTranslateTemp_X = (int)(currentTranslateTemp_X * scale);
      float width = highLightWidth * scale;
      float height = highLightHeight * scale;
      LayoutParams param = new LayoutParams((int)width, (int)height, (int)(highLightX * scale), (int)(highLightY * scale));
      // In a landscape spread, boxes on the right page are pushed right by one scaled page width;
      // bookWf 500, scaleTemp 1.2 and scale 2 shift x by 1200.
      if(mState.isLandscape() && mState.mIsSpread && mTextData.getPageNum() == mState.getSpreadRightPageNo(mState.getCurrentPageNo())){
        param.x += (int) (mState.getBookWf() * scaleTemp * scale);
      }
      mTextHighLightArea.getChildAt(i).setLayoutParams(param);
    }
    // Resets to the origin first, so the pan is reapplied from zero and not added to the old
    // offset.
    mTextHighLightArea.scrollTo(0, 0);
    scrollTextHighLight();

  }

  /**
   * Sizes the boxes for the magnification of the given id. While a pinch is in progress it falls
   * back to the pan/zoom layout above.
   */
  public void changeTextHighLightScale(ImageView mImageView,int id){
    if(mState.mIsNowPinchIn){
      changeTextHighLightScale();
      return;
    }
    int textOfCount = mTextHighLightArea.getChildCount();
    for(int i = 0; i < textOfCount; i++){
      Text mTextData = currentHighLights.get(i);

      float scale = ViewerUtil.getPostScale(mState.mDisplayInfo.getWidthPixels(), mState.mDisplayInfo.getHeightPixels(), mState.getBookWf(), mState.getBookHf(), mState.getOrientation(), mState.getMagnification(id),mState.mIsSpread);
      int currentTranslateTemp_Y = (int)ViewerUtil.getPostTranslateY(mState.mDisplayInfo.getHeightPixels(), mState.getBookHf(), scale, mState.getOrientation(), mState.isMinScale(), mState.mIsSpread);
      int currentTranslateTemp_X = (int)ViewerUtil.getPostTranslateX(mState.mDisplayInfo.getWidthPixels(), mState.getBookWf(), scale, mState.getOrientation(), mState.isMinScale(), mState.mIsSpread);
      float tempScale = scale;
      // For a nonzero id, or for landscape without a spread, a fixed factor of 3 is used, then
      // multiplied by the image view's own scale below, and the post-translate offsets are
      // dropped. With x=10, w=20 and a view scale of 0.5, x becomes 30 and then 15, and the width
      // becomes 60 and then 30.
      if(id != 0 || (mState.isLandscape() && !mState.mIsSpread)){
        tempScale = 3;
      }
      float highLightWidth = (int)(mTextData.getW()  * tempScale);
      float highLightHeight = (int)(mTextData.getH()  * tempScale);
      float highLightX = (int)(mTextData.getX()  * tempScale);
      float highLightY = (int)(mTextData.getY() * tempScale);
      float width = highLightWidth;
      float height = highLightHeight;
      LayoutParams param = new LayoutParams((int)width, (int)height, (int)highLightX + currentTranslateTemp_X, (int)highLightY + currentTranslateTemp_Y);
      if(id != 0 || (mState.isLandscape() && !mState.mIsSpread)){

        tempScale =mViewer.getScaleByImageView(mImageView);
        width = highLightWidth * tempScale;
        height = highLightHeight * tempScale;
        param = new LayoutParams((int)width, (int)height, (int)(highLightX * tempScale), (int)(highLightY * tempScale));
      }
      if(mState.isLandscape() && mState.mIsSpread && mTextData.getPageNum() == mState.getSpreadRightPageNo(mState.getCurrentPageNo())){
        // With id 0, tempScale still holds the computed post scale; otherwise the shift uses the
        // same factor of 3 times the view scale as the box itself.
        if(id == 0 ){
          param.x += (int) (mState.getBookWf() * tempScale);
        }else{
          float viewScale = mViewer.getScaleByImageView(mImageView);
          tempScale = 3;
          param.x += (int) (mState.getBookWf() * tempScale * viewScale);
        }
      }
      mTextHighLightArea.getChildAt(i).setLayoutParams(param);
     }
    mTextHighLightArea.scrollTo(0, 0);
    // For id 0 in portrait or in a landscape spread, both the image and the boxes go back to the
    // origin; in the other cases the current pan is reapplied.
    if((id == 0 && mState.isPortrait() ||(id == 0 && mState.isLandscape() && mState.mIsSpread ))){
      mImageView.scrollTo(0, 0);
      mTextHighLightArea.scrollTo(0, 0);
      mTextHighLightArea.scrollTo(0, 0);
    }else{
      scrollTextHighLight();
    }
  }
  /**
   * Only the color is set here; the box has no size or position until a changeTextHighLightScale
   * overload gives it layout params.
   */
  public ImageView createTextHighLight(Text textData){
    ImageView mTextHighLight = new ImageView(mViewer.getApplicationContext());
    mTextHighLight.setBackgroundColor(getTextHighLightColor(textData));
    return mTextHighLight;
  }

  /**
   * The color string is read as three 3-digit decimal fields, R, G and B, drawn at alpha 75 of
   * 255; e.g. "128064032" gives R 128, G 64, B 32. Built-in defaults are used when the book's
   * string is empty.
   */
  public int getTextHighLightColor(Text textData){
    String textColor;

    if(isCurrentChoiceHighLight(textData)){
      if(mState.mBook.getPageSearchSelectedColor().equals(""))
        textColor = "255000000";
      else
        textColor = mState.mBook.getPageSearchSelectedColor();
    }else{
      if(mState.mBook.getPageSearchColor().equals(""))
        textColor = "000255000";
      else
        textColor = mState.mBook.getPageSearchColor();
    }
    int colorR = Integer.valueOf(textColor.substring(0, 3));
    int colorG = Integer.valueOf(textColor.substring(3, 6));
    int colorB = Integer.valueOf(textColor.substring(6, 9));

    int color = Color.argb(75, colorR, colorG, colorB);
    return color;

  }


  /**
   * Out-of-range indexes, negative or past the end of the shared match list, count as no
   * selection; otherwise the match is compared with Text.equals.
   */
  public boolean isCurrentChoiceHighLight(Text currentTextData){

    if(mChoiceTextHighLight < 0 ){
      return false;
    }else if(mChoiceTextHighLight >= TextSearchActivity.matchTexts.size()){
      return false;

    }else{
      Text choiceTextData = TextSearchActivity.matchTexts.get(mChoiceTextHighLight);

      return currentTextData.equals(choiceTextData);

    }

  }

  /**
   * Clears the old boxes, then adds a box for each match on the page, or on both pages of a
   * landscape spread. The matches keep their list order, so views and currentHighLights stay
   * aligned.
   */
  public void getTextHighLight(int pageno){
    Iterator<Text> textInfoItr = TextSearchActivity.matchTexts.iterator();
    mTextHighLightArea.removeAllViews();
    currentHighLights = new ArrayList<Text>();
    while(textInfoItr.hasNext()){
      Text mTextData = textInfoItr.next();
      if(!mState.isPortrait() && mState.mIsSpread){
        if(mTextData.getPageNum() == mState.getSpreadLeftPageNo(pageno)){
          mTextHighLightArea.addView(createTextHighLight(mTextData));
          currentHighLights.add(mTextData);
        }
        if(mTextData.getPageNum() == mState.getSpreadRightPageNo(pageno)){
          mTextHighLightArea.addView(createTextHighLight(mTextData));
          currentHighLights.add(mTextData);
        }
      }else{
        if(mTextData.getPageNum() == pageno){
          mTextHighLightArea.addView(createTextHighLight(mTextData));
          currentHighLights.add(mTextData);

        }

      }
    }
  }




  /**
   * Only stores the index; the colors change the next time boxes are created or
   * displayTextHighLight repaints them.
   */
  public void setChoiceTextHighLight(int choice){
    mChoiceTextHighLight = choice;

  }

}
