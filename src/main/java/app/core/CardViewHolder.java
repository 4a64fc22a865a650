/*
 * Holds the views of one content card as public fields, so they are found once and reused each
 * time the card is bound again. Every field starts null. ContentHelper.bindCard accepts null only
 * in thumbTitle, adminMessage and imageIcon, and writes likesText, commentsText and
 * recommendUserLayout without a check, so a card layout must supply those three.
 */
package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaro.dronalite.custom.ImageThumbLayout;

//The views of one content card
public class CardViewHolder {

    /**
     * Shows the title when thumbTitle is null and the content's text otherwise.
     */
    public TextView adminMessage;
    public ImageView bookmarkButton;
    public RelativeLayout bookmarkSection;
    public LinearLayout bottomLinearLayout;
    public ImageView bottomVertical;
    public TextView buffering;
    public ImageThumbLayout commentByUserImage;
    public RelativeLayout commentByUserImageSection;
    public RelativeLayout commentByUserLayout;
    public RelativeLayout commentSection;
    public TextView commentText;
    public TextView commentsText;
    public RelativeLayout containerLayout;
    public RelativeLayout deleteCardSection;
    public TextView duration;
    public ImageView fullScreenButton;
    public RelativeLayout headerSection;
    public TextView hoursAgo;
    public FrameLayout imageGallerySection;
    /**
     * Loaded only when the content has a non-empty thumbnail url, sized to the card width less
     * imageInset.
     */
    public ImageThumbLayout imageIcon;
    public RelativeLayout imageLayout;
    public ImageView likeButton;
    public RelativeLayout likeSection;
    public RelativeLayout likesCommentSection;
    public TextView likesText;
    public ImageView listEndIndicator;
    public ImageView middleVertical;
    public TextView minsAgo;
    public TextView minsReadOverlay;
    public RelativeLayout minsReadSection;
    public RelativeLayout newBottomBarLayout;
    public TextView noOfQuestions;
    public ImageView notiAppIcon;
    public ImageView playButton;
    public RelativeLayout playButtonSection;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView questionsText;
    public ImageView readUnreadOverlay;
    public ImageView recommendImage;
    public RelativeLayout recommendSection;
    public View recommendSeparator;
    public RelativeLayout recommendUserLayout;
    /**
     * Set to the first recommender's name, followed by " +n" for the n other recommenders.
     */
    public TextView recommendUserPlusCount;
    public SeekBar seekBar;
    public RelativeLayout seekbarSection;
    public View separator;
    public RelativeLayout separatorLine;
    public TextView slide1Title;
    public TextView slide2Title;
    public RelativeLayout textLinkSection;
    public RelativeLayout thumbImageSection;
    public TextView thumbLink;
    public TextView thumbTitle;
    public ImageView topVertical;
    public ImageThumbLayout userImage1;
    public ImageThumbLayout userImage2;
    public RelativeLayout userImageSection1;
    /**
     * Visible only when there are at least two recommenders; userImage2 is loaded only in that
     * case.
     */
    public RelativeLayout userImageSection2;
    public View overlayListImage;
}
