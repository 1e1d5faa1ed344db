/*
 * Either dialog answer has the same effect: it resets the login activity's clickable state, so
 * which button was pressed is not acted on.
 */
package via.rider.activities;

import via.rider.dialog.ConfirmationDialog;

class LoginDialogListener implements ConfirmationDialog.Listener {
    final LoginActivity loginActivity;

    LoginDialogListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onPositive() {
        loginActivity.resetClickableState();
    }

    @Override
    public void onNegative() {
        loginActivity.resetClickableState();
    }
}
