/*
 * Shows the rider's concession settings as a list of toggles and sends each change to
 * ConcessionsViewModel. onCreate builds the views, creates the observer, registers it on the view
 * model's result LiveData, copies the launch extras into the view model and only then attaches the
 * adapter. onResume asks for the summary again each time the screen returns. LOADING, SUCCESS and
 * ERROR results from that LiveData show the spinner, bind the titles and list, or restore the
 * list. The WAV toggle goes through updateProfile instead, whose callbacks save the returned
 * account or restore the list on error.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.calendar.ConcessionAdapter;
import via.rider.components.CustomTextView;
import via.rider.frontend.account.ResponseSnapshot;
import via.rider.frontend.error.TException;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.BaseConcessionsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.repository.core.Resource;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.login.ConcessionsViewModel;
import via.rider.util.DialogUtils;

public class ConcessionsActivity extends BaseActivity {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ConcessionsActivity.class);
    private RecyclerView recyclerView;
    private ConcessionAdapter adapter;
    private ConcessionsViewModel viewModel;
    /**
     * Kept in a field so that setupViewModel can register the instance createObserver builds.
     */
    private Observer<Resource<BaseConcessionsResponse>> observer;

    /**
     * Writes into the view model, so it has to run after setupViewModel. The keys must match the
     * ones createIntent writes, and a missing extra leaves the view model unchanged.
     */
    private void readIntentExtras(){
        if (getIntent().hasExtra("extraConcessionsActivityWavInfo")) {
            viewModel.updateSnapshot((ResponseSnapshot) getIntent().getSerializableExtra(
                    "extraConcessionsActivityWavInfo"));
        }

        if(getIntent().hasExtra("extraConcessionsSoruceMparticle")){
            viewModel.setSource(getIntent().getSerializableExtra(
                    "extraConcessionsSoruceMparticle").toString());
        }
    }

    private void setupAdapter() {
        // The adapter reports the toggled row's concession id; -1 is the WAV row's id, which
        // updates the profile's WAV flag. Any other id is handed on as a single concession.
        adapter = new ConcessionAdapter((concessionId, isChecked) -> {
            if (concessionId == -1) {
                loadConcessions(isChecked);
            } else {
                applyConcession(concessionId, isChecked);
            }
            return null;
        });
        recyclerView.setAdapter(adapter);
        recyclerView.invalidate();
    }


    private void createObserver() {
        observer = concessionsResource -> {
            if (concessionsResource.getStatus() != null) {
                switch (concessionsResource.getStatus()) {
                    case ERROR:

                        // On failure the list is reset to the stored settings the error carries,
                        // so the toggle the user just flipped goes back to its saved state; a
                        // first load that fails carries none and leaves the list as it is.
                        if (concessionsResource.getData() != null) {
                            adapter.setConcessions(concessionsResource.getData().getConcessionsSettings());
                        }
                        showLoading(false);
                        APIError error = (APIError) concessionsResource.getError();
                        handleApiError(error, null);
                        break;
                    case LOADING:
                        showLoading(true);
                        break;
                    case SUCCESS:
                        if (concessionsResource.getData() != null) {
                            bindDetails(concessionsResource.getData());
                        }
                        showLoading(false);
                        break;
                }
            }
        };
    }

    private void setupViewModel() {
        viewModel = ViewModelProviders.of(this).get(ConcessionsViewModel.class);
        // With this activity as owner, results are delivered only while the activity is at least
        // started, and the observer is removed when it is destroyed.
        viewModel.getResultLiveData().observe(this, observer);
    }

    /**
     * Builds the launch intent. readIntentExtras reads the snapshot and the source string back
     * under the same keys.
     */
    public static Intent createIntent(ProfileActivity activity, ResponseSnapshot baseWAVInfo, String source) {
        Intent intent = new Intent(activity, ConcessionsActivity.class);
        intent.putExtra("extraConcessionsActivityWavInfo", baseWAVInfo);
        intent.putExtra("extraConcessionsSoruceMparticle", source);
        return intent;
    }


    @Override
    public int getLayoutResource() {
        return R.layout.activity_concessions_edit;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    private void showError(APIError error) {
        // Only the WAV update's error callback calls this. It resets the list from the view
        // model's last stored response, so the WAV toggle that failed goes back to its saved
        // state.
        adapter.setConcessions(viewModel.getConcessionResponseData().getConcessionsSettings());
        showLoading(false);


        // Rethrowing lets the catch clauses choose by type, and both pass the same error to
        // handleApiError.
        try {
            throw error;
        } catch (TException te) {
            handleApiError(error, null);
        } catch (APIError apiError) {
            handleApiError(apiError, null);
        }
    }


    /**
     * Each title is set only when present and non-empty, so a response without titles keeps the
     * texts already in the layout.
     */
    private void bindDetails(BaseConcessionsResponse concessionsResponse) {
        String pageTitle = ObjectUtils.resolveOrNull(() -> concessionsResponse.getConcessionActivityTitles().pageTitle);
        if (!TextUtils.isEmpty(pageTitle)) {
            ((CustomTextView) (findViewById(R.id.textView_toolbar_title))).setText(pageTitle);
        }

        String pageSubTitle = ObjectUtils.resolveOrNull(() -> concessionsResponse.getConcessionActivityTitles().pageSubTitle);
        if (!TextUtils.isEmpty(pageSubTitle)) {
            ((TextView) (findViewById(R.id.tvTitle))).setText(pageSubTitle);
        }

        // A non-empty success message opens a dialog each time a response that carries one is
        // bound.
        String successMessage = ObjectUtils.resolveOrNull(() -> concessionsResponse.getConcessionSuccessMessage());
        if (!TextUtils.isEmpty(successMessage)) {
            DialogUtils.showMessage(this, successMessage);
        }

        // The list is filled from the view model's stored response, not from the argument. The
        // spinner is hidden here only when that response has settings, though the observer hides
        // it afterwards anyway.
        if (ObjectUtils.resolveOrNull(() -> viewModel.getConcessionResponseData().getConcessionsSettings()) != null) {
            adapter.setConcessions(viewModel.getConcessionResponseData().getConcessionsSettings());
            showLoading(false);
            return;
        }
    }


    @Override
    protected int getNavigationIconResource() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    /**
     * Initialize views
     */
    private void initViews() {
        // The screen starts with the spinner shown, and it stays up until the observer receives a
        // result.
        showLoading(true);
        recyclerView = findViewById(R.id.concessionsRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.payment_items_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Called with the account that the profile update returns. The account is stored in the
     * application's account repository before the spinner is hidden.
     */
    private void onGetAccountResponse(AccountResponse accountResponse) {
        ViaRiderApplication.getInstance().getAccountRepository().save(accountResponse);
        showLoading(false);
    }


    /**
     * onCreate event - init UI
     *
     * @param savedInstanceState the previous instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // These calls must keep this order: the observer must exist before setupViewModel
        // registers it, and the view model must exist before readIntentExtras writes into it.
        createObserver();
        setupViewModel();
        readIntentExtras();
        setupAdapter();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The summary reloads on every resume, not just the first, so the list is fetched again
        // after the rider comes back from another screen.
        viewModel.loadSummary(getCredentials(), getCityId(), getClientDetails(), getCredentials().getId());
    }

    /**
     * Exactly one of the two views is visible at a time, the edit container or the progress
     * layout.
     */
    private void showLoading(boolean show) {
        if (show) {
            findViewById(R.id.edit_concession_container).setVisibility(View.GONE);
            findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.edit_concession_container).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_layout).setVisibility(View.GONE);
        }
    }

    private void applyConcession(int concessionId, Boolean selected) {
        viewModel.loadDetails(getCredentials(), getCityId(), getClientDetails(), getCredentials().getId(), concessionId, selected);
    }

    /**
     * Handles the WAV row. The spinner is shown first, and the profile update then reports through
     * three callbacks: a message, the saved account (which hides the spinner) and an error that
     * restores the list through showError.
     */
    private void loadConcessions(Boolean selected) {
        showLoading(true);
        viewModel.updateProfile(getCredentials(), getCityId(), getClientDetails(), selected,
                (response) -> {
                    DialogUtils.showMessage(this, response.getMessage());
                    showLoading(true);
                },
                (accountResponse) -> onGetAccountResponse(accountResponse),
                (error) -> showError(error));
    }


}
