package via.rider.components.proposal;

import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

/**
 * A proposal icon played from a Lottie animation (an asset name); without one the drawable is
 * shown.
 */
public class AnimatedProposalIcon extends ProposalIcon {

    @Nullable
    private final String animation;

    public AnimatedProposalIcon(@Nullable String animation, @DrawableRes int drawableRes) {
        super(drawableRes);
        this.animation = animation;
    }

    @Nullable
    public String getAnimation() {
        return animation;
    }

    public boolean hasAnimation() {
        return !TextUtils.isEmpty(animation);
    }
}
