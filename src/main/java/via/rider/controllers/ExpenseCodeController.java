package via.rider.controllers;

import android.app.Activity;

import via.rider.components.map.ExpenseCodeMandatoryView;

/**
 * The expense-code card of a booking whose account requires a code; it is the ProposalController
 * built on the expense-code view.
 */
public class ExpenseCodeController extends ProposalController {

    public ExpenseCodeController(Activity activity, ExpenseCodeMandatoryView view) {
        super(activity, view);
    }
}
