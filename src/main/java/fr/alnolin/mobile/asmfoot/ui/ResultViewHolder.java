/*
 * Binds one match result to a list row: the constructor finds the row's child views and reads six
 * text colours once, and each updateViewFor call rewrites the row from the given result. Team
 * crests and the broadcaster icon load from URLs built from the result's image fields. The score
 * slot shows either the date and time in small light text, or the score in bold, coloured as a
 * tie, win or loss depending on whether team id 1 plays at home.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.madgag.android.listviews.ViewHolder;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Result;
import fr.alnolin.mobile.core.utils.Utils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class ResultViewHolder implements ViewHolder<Result> {

    private static final SimpleDateFormat SIMPLE_DATE_FORMAT ;
    static {
        // Index 0 stays empty because short weekday names are indexed by the Calendar day
        // constants, 1 for Sunday through 7 for Saturday.
        String week[] = {"", "Dim", "Lun", "Mar", "Mer", "Jeu", "Ven", "Sam"};
        DateFormatSymbols dfs = new DateFormatSymbols();
        dfs.setShortWeekdays(week);
        // The weekday abbreviation and dd/MM go on the first line and HH:mm on a second line.
        SIMPLE_DATE_FORMAT = new SimpleDateFormat("EEE dd/MM\nHH:mm", dfs);
    }
    private final TextView liveText;
    private final TextView competitionText;
    private final ImageView retransmissionImageView;
    private final TextView homeText;
    private final ImageView homeImage;
    private final TextView awayText;
    private final ImageView awayImage;
    private final TextView scoreText;
    private final int monacoColor;
    private final int otherColor;
    private final int lightColor;
    private final int winColor;
    private final int tieColor;
    private final int loseColor;
    
	public ResultViewHolder(View view) {
	    liveText = (TextView) view.findViewById(R.id.tv_result_live);
	    competitionText = (TextView) view.findViewById(R.id.tv_result_competition);
	    retransmissionImageView = (ImageView) view.findViewById(R.id.iv_result_retransmission);
	    homeText = (TextView) view.findViewById(R.id.tv_result_home);
	    homeImage = (ImageView) view.findViewById(R.id.iv_result_home);
	    awayText = (TextView) view.findViewById(R.id.tv_result_away);
	    awayImage = (ImageView) view.findViewById(R.id.iv_result_away);
	    scoreText = (TextView) view.findViewById(R.id.tv_result_score);
	    Resources res = view.getResources(); 
            monacoColor = res.getColor(R.color.text_colored);
            otherColor = res.getColor(R.color.text);
            lightColor = res.getColor(R.color.text_light);
            winColor = res.getColor(R.color.text_win);
            tieColor = res.getColor(R.color.text_tie);
            loseColor = res.getColor(R.color.text_lose);
	}
	
	@Override
	public void updateViewFor(Result result) {
	    // Each property that one case changes (visibility, colour, size, typeface) is also set in
	    // the other case, so nothing left by an earlier call carries over.
	    liveText.setVisibility(result.getLive() ? View.VISIBLE : View.GONE);
	    competitionText.setText(result.getFormattedCompetLong());
	    homeText.setText(result.getHome().getNom());
	    // A name equal to the fixed name, ignoring case, gets the highlight colour; any other name
	    // gets the normal text colour.
	    homeText.setTextColor(result.getHome().getNom().equalsIgnoreCase("monaco") ? monacoColor : otherColor);
	    UrlImageViewHelper.setUrlDrawable(homeImage, "http://www.club.example/upload/"+result.getHome().getImgMoyenne());
	    // The broadcaster value becomes part of the icon file name; a null or empty value hides
	    // the icon instead of loading one.
	    if(!TextUtils.isEmpty(result.getRetransmission())) {
	        retransmissionImageView.setVisibility(View.VISIBLE);
	        UrlImageViewHelper.setUrlDrawable(retransmissionImageView, "http://www.club.example/img/tv_"+result.getRetransmission()+".png");
	    } else {
	        retransmissionImageView.setVisibility(View.GONE);
	    }
	    awayText.setText(result.getAway().getNom());
	    awayText.setTextColor(result.getAway().getNom().equalsIgnoreCase("monaco") ? monacoColor : otherColor);
	    UrlImageViewHelper.setUrlDrawable(awayImage, "http://www.club.example/upload/"+result.getAway().getImgMoyenne());
	    if(Utils.isStringEmpty(result.getScoreHome())) {
	        // A midnight time is shown as unknown: "00:00" in the formatted text is replaced by
	        // "-", so the second line reads "-".
	        scoreText.setText(SIMPLE_DATE_FORMAT.format(result.getDate()).replaceAll("00:00", "-"));
	        scoreText.setTextColor(lightColor);
	        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
	        scoreText.setTypeface(Typeface.DEFAULT);
	    } else {
	        scoreText.setText(result.getScoreHome()+" - "+result.getScoreAway());
	        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	        scoreText.setTypeface(Typeface.DEFAULT_BOLD);
	        // Scores are compared as strings first, so a tie such as "1" and "1" needs no parsing;
	        // only unequal scores reach Integer.valueOf, which throws NumberFormatException on
	        // non-numeric text.
	        if(result.getScoreHome().equals(result.getScoreAway())){
	            scoreText.setTextColor(tieColor);
	        } else {
	            // team with id 1 is the followed club; true when it plays at home
	            boolean homeMatch = false;
	            if(result.getHome().getId().longValue()==1L) {
	                homeMatch = true;
	            }
	            // Example: home "3" and away "1" with home id 1 gives the win colour; with any
	            // other home id, the same score gives the loss colour, because the colours are
	            // then read from the away side.
	            if(Integer.valueOf(result.getScoreHome()).intValue()>Integer.valueOf(result.getScoreAway())) {
	                scoreText.setTextColor(homeMatch ? winColor : loseColor);
	            } else {
	                scoreText.setTextColor(homeMatch ? loseColor : winColor);
	            }
	        }
	    }
	}

}
