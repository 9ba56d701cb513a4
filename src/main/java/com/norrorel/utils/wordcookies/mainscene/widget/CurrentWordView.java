/*
 * Shows the word being built as a row of letter images on a rounded background whose colour
 * reflects the word's status. Updates arrive through MainScenePresenter.WordStatusListener.
 * updateWordStatus keeps the image views in step with the letter list, adding views only for new
 * letters and removing trailing ones, while onWordStatusChange picks the background colour and
 * redraws. lastIndex records how many letters already have views, so each update handles only the
 * difference. An empty or null list clears the row and resets the colour.
 */
package com.norrorel.utils.wordcookies.mainscene.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrorel.utils.wordcookies.mainscene.model.LetterMapper;
import com.norrorel.utils.wordcookies.mainscene.level2.MainScenePresenter;
import com.norrorel.utils.wordcookies.mainscene.play.BasicPlayRule;
import com.norrorel.utils.wordcookies.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class CurrentWordView extends LinearLayout implements MainScenePresenter.WordStatusListener {

    private static final int colorDefaultBG = Color.parseColor("#402305" ) ;
    private static final int colorMismatchBG = Color.parseColor("#5c0905") ;
    private static final int colorMatchBG = Color.parseColor("#3a511b") ;
    private static final int colorExistBG = Color.parseColor("#a0720e") ;
    private static final int colorExtraBG = Color.parseColor("#6596a4") ;

    private int radius ;
    private int letterSize ;
    private Paint paint ;
    private RectF displayRect ;
    /**
     * Colour painted behind the letters; status changes set it and clear() resets it.
     */
    private int bgColor = colorDefaultBG ;
    private LayoutParams layoutParams ;

    public CurrentWordView(Context context) {
        super(context);

        init( null ) ;
    }

    public CurrentWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init( attrs ) ;
    }

    public CurrentWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init( attrs ) ;
    }

    private void init(AttributeSet attrs) {
        // LinearLayout skips onDraw by default; this turns drawing back on so the rounded
        // background appears.
        setWillNotDraw( false);

        paint = new Paint() ;
        paint.setAntiAlias(true);
        paint.setColor( bgColor);

        radius = DeviceUtils.dpToPx( getContext() ,7 ) ;
        letterSize = DeviceUtils.dpToPx( getContext() ,24 ) ;

        // Each letter image is a 24 dp square, and this one LayoutParams instance is reused for
        // every letter view added.
        layoutParams = new LayoutParams( letterSize ,letterSize ) ;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The background fills the whole view and is rebuilt whenever the size changes.
        displayRect = new RectF( 0 ,0 ,getWidth() ,getHeight() ) ;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is painted while the row is empty, so no bare background shows between words.
        if ( getChildCount() == 0 ) return;
        paint.setColor( bgColor ) ;
        canvas.drawRoundRect( displayRect ,radius  ,radius ,paint );
    }

    @Override
    public void onWordStatusChange(int status) {
        // Statuses 0, 4 and 6 share the match colour, and 2 and 7 the exist colour. 1 and 5 each
        // have their own, and any other value falls back to the default. postInvalidate lets this
        // run from any thread.
        switch ( status ){
            case 0:
            case 4:
            case 6:
                bgColor = colorMatchBG ;
                break;

            case 1:
                bgColor = colorMismatchBG ;
                break;

            case 2:
            case 7:
                bgColor = colorExistBG;
                break;

            case 5:
                bgColor = colorExtraBG;
                break;

            default:
                bgColor = colorDefaultBG ;
                break;
        }

        postInvalidate();
    }

    public void clear(){
        bgColor = colorDefaultBG;
        removeAllViews();
    }

    /**
     * Appends one image per character after the views already present, each drawable chosen by
     * LetterMapper; an empty string adds nothing.
     */
    public void addLetter( String word ){
        LetterMapper mapper = LetterMapper.getInstance() ;
        for( int i =0 ;i < word.length() ; i++ ){
            String letter = word.substring( i ,i +1 ) ;
            ImageView iv = new ImageView( getContext() ) ;
            iv.setImageResource( mapper.getResId( letter )  ) ;
            addView( iv ,layoutParams) ;
        }
    }

    /**
     * The first non-empty list received. After that it only marks that the row has started, and
     * later lists are read directly.
     */
    List< BasicPlayRule.Letter >letterList ;
    /**
     * Number of letters already turned into views; it matches the child count after each update.
     */
    private int lastIndex = 0 ;
    @Override
    public void updateWordStatus(List<BasicPlayRule.Letter> letters) {
        if(letters == null || letters.size() ==0 ){
            // Dropping the stored list makes the next non-empty update rebuild the row from its
            // first letter.
            letterList = null ;
            clear();
        }else{
            StringBuilder sb = new StringBuilder() ;
            // Starting from an empty row, every letter becomes a view.
            if ( letterList == null ){
                letterList = letters ;
                for( BasicPlayRule.Letter l : letterList ){
                    sb.append( l.getLetter() ) ;
                }

                lastIndex = letterList.size();
            }else{
                // only the letters added since the last update
                if ( lastIndex < letters.size() ){
                    List< String > list = new ArrayList<>() ;
                    for ( int i =lastIndex; i < letters.size(); i++ ) {
                        list.add(  letters.get( i ).getLetter() ) ;
                    }

                    for ( String letter : list ){
                        sb.append( letter ) ;
                    }
                }

                // If the list shrank, the views past its end are removed. Example: with 3 shown,
                // a list of 5 adds the letters at index 3 and 4, while a list of 2 removes the
                // third view.
                if ( letters.size() < getChildCount() ){
                    removeViews( letters.size() ,getChildCount() - letters.size() ) ;
                }
                // Set after a shrink too, so letters typed after a removal are appended from the
                // new end.
                lastIndex = letters.size() ;
            }

            // sb holds only the letters not yet shown, and is empty when the list shrank or kept
            // its length.
            String word = sb.toString() ;
            Log.d( "wordview" ,"word:" + word ) ;
            addLetter( word );
        }
    }
}
