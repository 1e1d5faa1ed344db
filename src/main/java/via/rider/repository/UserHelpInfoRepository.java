package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.UserHelpInfo;

/**
 * Per rider: which help and credit messages were already shown, and the ride awaiting feedback.
 */
public class UserHelpInfoRepository extends BaseRepository {

    private static final String USER_HELP_INFO_PREFS = "via.rider.repository.USER_HELP_INFO_PREFS";
    private static final String USER_HELP_INFO = "via.rider.repository.USER_HELP_INFO_";

    public UserHelpInfoRepository(Context context) {
        super(context, USER_HELP_INFO_PREFS);
    }

    public void add(UserHelpInfo userHelpInfo) {
        saveModel(USER_HELP_INFO + userHelpInfo.getUserId(), userHelpInfo);
    }

    /**
     * Null when nothing is stored for the rider.
     */
    public UserHelpInfo getUserHelpInfoById(long userId) {
        return getModel(USER_HELP_INFO + userId, UserHelpInfo.class);
    }

    public void updateUserHelpInfo(long userId, UserHelpInfo userHelpInfo) {
        saveModel(USER_HELP_INFO + userId, userHelpInfo);
    }
}
