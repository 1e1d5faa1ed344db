/*
 * Shows the route of one multi-leg proposal, fetched by the uuid the caller put in the intent.
 * onCreate first binds the button to a link-less close, turns loading on and sends the request. On
 * success showRoute fills the from-to line, the headers and one row per leg, and rebinds the
 * button to the route's own link. On failure the error message is shown in a dialog. Both buttons
 * end in closeProposals, which finishes with RESULT_OK and the CLOSE_PROPOSALS flag.
 */
package via.rider.activities.multileg;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tcl.lyon.R;

import via.rider.activities.PlainScreenActivity;
import via.rider.frontend.request.MultilegRouteRequest;
import via.rider.frontend.response.MultilegProposalResponse;
import via.rider.frontend.ride.multileg.MultilegHeader;
import via.rider.frontend.ride.multileg.MultilegLeg;
import via.rider.util.DialogUtils;

/**
 * The legs of a multi-leg (public transport) proposal the rider chose on the map, as the server
 * describes them (/trip/legs_details): the trip's headers, then each leg with its title and
 * subtitle. The call-to-action button opens its link, if any, and tells the map to close the
 * proposals (CLOSE_PROPOSALS); back leaves them open.
 */
public class MultilegRouteActivity extends PlainScreenActivity {

    public static final String EXTRA_PROPOSAL_UUID = "via.rider.activities.multileg.MultilegRouteActivity.EXTRA_PROPOSAL_UUID";

    /**
     * The uuid is stored under EXTRA_PROPOSAL_UUID, which onCreate reads back as the request's
     * proposal id; a null uuid is put as it is.
     */
    public static Intent createIntent(Context context, String proposalUuid) {
        Intent intent = new Intent(context, MultilegRouteActivity.class);
        intent.putExtra(EXTRA_PROPOSAL_UUID, proposalUuid);
        return intent;
    }

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_multileg;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_multileg_route;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button callToAction = findViewById(R.id.multileg_call_to_action);
        // Until a route with a call to action arrives, or if the request fails, the button closes
        // the proposals without opening any link; showRoute replaces this listener only when the
        // route has a call to action.
        callToAction.setOnClickListener(v -> closeProposals(null));
        setLoading(true);
        // Both the response and the error callback clear the loading state first, so the spinner
        // ends whichever way the request goes.
        new MultilegRouteRequest(getCredentials(), getCityId(), getClientDetails(), getIntent().getStringExtra(EXTRA_PROPOSAL_UUID),
                response -> {
                    setLoading(false);
                    showRoute(response);
                }, error -> {
                    setLoading(false);
                    DialogUtils.showMessage(this, error.getMessage());
                }).send();
    }

    private void showRoute(MultilegProposalResponse route) {
        ((TextView) findViewById(R.id.plain_screen_text)).setText(getString(R.string.multileg_from_to,
                route.getRequestedPickupTitle(), route.getRequestedDropoffTitle()));
        StringBuilder headers = new StringBuilder();
        // Headers keep a fixed order (scheduled, ETA, duration) and null ones are skipped. A
        // newline is added only once the builder is non-empty: with only scheduled and duration
        // present, the text is "title: value\ntitle: value", with no leading or trailing break.
        for (MultilegHeader header : new MultilegHeader[]{route.getScheduledHeader(), route.getEtadHeader(), route.getDurationHeader()}) {
            if (header != null) {
                headers.append(headers.length() > 0 ? "\n" : "").append(header.getTitle()).append(": ").append(header.getValue());
            }
        }
        ((TextView) findViewById(R.id.multileg_headers)).setText(headers);
        LinearLayout legs = findViewById(R.id.multileg_legs);
        legs.removeAllViews();
        // A null leg list leaves the area empty, because removeAllViews has already cleared it.
        if (route.getLegs() != null) {
            for (MultilegLeg leg : route.getLegs()) {
                TextView row = new TextView(this);
                row.setPadding(48, 24, 48, 24);
                // An empty subtitle gives a one-line row with the title only; otherwise the title
                // is on the first line and the subtitle on the second.
                row.setText(TextUtils.isEmpty(leg.getSubtitle()) ? leg.getTitle() : leg.getTitle() + "\n" + leg.getSubtitle());
                legs.addView(row);
            }
        }
        if (route.getCallToAction() != null) {
            Button callToAction = findViewById(R.id.multileg_call_to_action);
            // An empty text keeps the label the button already has from the layout.
            if (!TextUtils.isEmpty(route.getCallToAction().getText())) {
                callToAction.setText(route.getCallToAction().getText());
            }
            // The url is read from the route when the button is tapped, and it may be empty;
            // closeProposals then skips the link.
            callToAction.setOnClickListener(v -> closeProposals(route.getCallToAction().getUrl()));
        }
    }

    /** Opens the route's link, if it has one, and returns to the map with its proposals closed. */
    private void closeProposals(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // no app for the link: the map still closes the proposals
            }
        }
        // The result is the same whether or not a link was opened, so the caller sees only the
        // flag.
        setResult(RESULT_OK, new Intent().putExtra("CLOSE_PROPOSALS", true));
        finish();
    }
}
