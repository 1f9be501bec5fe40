/*
 * Builds the scoreboard widget by inflating its layout into itself. It exposes the child views and
 * the two shown participants as public fields that ScoreboardFragment reads and writes directly.
 * Every constructor runs init, which fills those fields, gets the picture loader, and gives both
 * abbreviation labels a vertical gradient.
 */
package com.sydetec.android.templates.event.scoreboard;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.Participant;
import com.sydetec.android.templates.R;

public class ScoreboardView extends RelativeLayout {

    public TextView period;
    public ImageView participantALogo;
    public ImageView participantBLogo;
    public TextView participantAAbbrv;
    public TextView participantBAbbrv;
    public TextView participantAScore;
    public TextView participantBScore;
    public ImageView banner;

    /**
     * Set by ScoreboardFragment.updateScores before customizeScoreboard reads their abbreviations
     * and artwork.
     */
    public Participant teamA;
    public Participant teamB;

    /**
     * ScoreboardFragment uses this loader to fill the logo image views from artwork URLs.
     */
    protected PictureManager pictureManager;

    public ScoreboardView(Context context) {
        super(context);
        init();
    }

    public ScoreboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScoreboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.sydetec_scoreboard, this);

        participantALogo = (ImageView) findViewById(R.id.scoreboard_teamA_logo_imageview);
        participantBLogo = (ImageView) findViewById(R.id.scoreboard_teamB_logo_imageview);

        participantAAbbrv = (TextView) findViewById(R.id.scoreboard_teamA_textview);
        participantBAbbrv = (TextView) findViewById(R.id.scoreboard_teamB_textview);
        participantAScore = (TextView) findViewById(R.id.scoreboard_teamA_score_textview);
        participantBScore = (TextView) findViewById(R.id.scoreboard_teamB_score_textview);

        period = (TextView) findViewById(R.id.scoreboard_period_textview);

        banner = (ImageView) findViewById(R.id.scoreboard_banner_imageview);

        pictureManager = PictureManager.getDefault();

        // The gradient runs straight down, from y 0 to one text-size in height. The null positions
        // spread the two colors evenly, and CLAMP repeats the end colors beyond that span. One
        // shader is shared by both labels.
        Shader textShader = new LinearGradient(0, 0, 0, participantAAbbrv.getTextSize(),
                new int[]{
                        banner.getResources().getColor(R.color.scoreboard_team_gradient_color_top),
                        banner.getResources().getColor(R.color.scoreboard_team_gradient_color_bottom)

                }, null, Shader.TileMode.CLAMP);
        if (participantAAbbrv != null) {
            participantAAbbrv.getPaint().setShader(textShader);
        }
        if (participantBAbbrv != null) {
            participantBAbbrv.getPaint().setShader(textShader);
        }
    }

}
