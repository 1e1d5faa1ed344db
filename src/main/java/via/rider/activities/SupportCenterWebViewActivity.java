package via.rider.activities;

/**
 * A help center page the support center opens (a web support action).
 */
public class SupportCenterWebViewActivity extends GenericWebViewActivity {
}
