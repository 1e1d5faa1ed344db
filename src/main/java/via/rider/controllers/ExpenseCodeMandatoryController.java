package via.rider.controllers;

import android.app.Activity;

import via.rider.components.map.ExpenseCodeMandatoryView;

/**
 * The mandatory expense-code card as the map screen's first part names it; it is the
 * ExpenseCodeController.
 */
public class ExpenseCodeMandatoryController extends ExpenseCodeController {

    public ExpenseCodeMandatoryController(Activity activity, ExpenseCodeMandatoryView view) {
        super(activity, view);
    }
}
