/*
 * Base class for fragments shown inside IGGContainerActivity, giving them short calls for
 * navigation, shared settings, the progress dialog and the soft keyboard. Most methods cast
 * getMenuFragmentActivity() to IGGContainerActivity and forward to the matching method there, so
 * the fragment must be hosted by that activity or the cast fails. Variants that take a resource id
 * resolve it with getString before forwarding.
 */
package com.syvitia.crm.module;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;

public class IGGMenuFragment extends IGGBaseMenuFragment {

	/**
	 * Opens the question form with an empty category title.
	 */
	protected void gotoFAQQuestionForm() {
		((IGGContainerActivity) getMenuFragmentActivity()).gotoTicketQuestionForm("");
	}

	protected void gotoFAQSearch() {
		((IGGContainerActivity) getMenuFragmentActivity()).gotoFAQSearch();

	}

	protected void gotoFAQQuestionList() {
		((IGGContainerActivity) getMenuFragmentActivity()).gotoTicketQuestionList();

	}

	/**
	 * Besides the ticket id, passes the automatic response text and sets is_from_commit_ticket to
	 * true as chat fragment arguments.
	 */
	protected void gotoFAQChat(final String ticketId, final String autoResponse) {
		Bundle bundle = new Bundle();
		bundle.putString("ticketId", ticketId);
		bundle.putString("auto_response", autoResponse);
		bundle.putBoolean("is_from_commit_ticket", true);
		((IGGContainerActivity) getMenuFragmentActivity()).gotoTicketChat(bundle);
	}

	/**
	 * Uses getActivity rather than getMenuFragmentActivity, so it relies on the plain host
	 * activity being IGGContainerActivity.
	 */
	protected void gotoTicketChat(final Bundle bd) {
		((IGGContainerActivity) getActivity()).gotoTicketChat(bd);
	}

	protected void gotoTicketChatWithTicketId(String ticketId) {
		((IGGContainerActivity) getMenuFragmentActivity()).gotoTicketChatWithTicketId(ticketId);
	}

	protected void gotoFAQContentFragment(Bundle bd) {
		((IGGContainerActivity) getMenuFragmentActivity()).gotoFAQContentFragment(bd);
	}

	protected void gotoFAQListFragment(Bundle bd) {
		((IGGContainerActivity) getMenuFragmentActivity()).gotoFAQListFragment(bd);
	}

	protected void gotoTicketEvaluation(Bundle bd) {
		((IGGContainerActivity) getMenuFragmentActivity()).gotoTicketEvaluation(bd);
	}

	protected void gotoRelatedFaqFragment(final int[] relatedFAQIds) {
		((IGGContainerActivity) getMenuFragmentActivity()).gotoRelatedFaqFragment(relatedFAQIds);
	}

	protected void gotoOrderBriefFragment() {
		((IGGContainerActivity) getMenuFragmentActivity()).gotoOrderBriefFragment();
	}

	/**
	 * Runs the last-uncompleted-ticket lookup with an empty title, so a new form opens without a
	 * preselected category.
	 */
	protected void gotoTicketForWay1() {
		((IGGContainerActivity) getMenuFragmentActivity()).gotoTicketForWay1("");
	}

	/**
	 * The resource id is resolved here, and the activity then opens the tip screen with that text.
	 */
	protected void finishOp(final int txtResId) {
		((IGGContainerActivity) getMenuFragmentActivity()).finishOp(getString(txtResId));
	}

	/**
	 * These getters return the values the activity took from its intent or received through later
	 * setters.
	 */
	protected int getGotoQuestionWay() {
		return ((IGGContainerActivity) getMenuFragmentActivity()).getGotoQuestionWay();
	}

	protected int getVipType() {
		return ((IGGContainerActivity) getMenuFragmentActivity()).getVipType();
	}

	protected String getServerId() {
		return ((IGGContainerActivity) getMenuFragmentActivity()).getServerId();
	}

	protected void dismissProgressDialog() {
		((IGGContainerActivity) getMenuFragmentActivity()).dismissProgressDialog();
	}

	protected void showProgressDialog(final int txtResId) {
		((IGGContainerActivity) getMenuFragmentActivity()).showProgressDialog(getString(txtResId));
	}

	protected void showProgressDialog(final String txt) {
		((IGGContainerActivity) getMenuFragmentActivity()).showProgressDialog(txt);
	}

	/**
	 * Hides the keyboard for whichever view currently has focus, and does nothing when no view is
	 * focused or that view has no window token yet. HIDE_NOT_ALWAYS leaves a keyboard that was
	 * forced open.
	 */
	protected void hideSoftInputFromWindow() {
		final InputMethodManager inputManager = (InputMethodManager) getMenuFragmentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getActivity().getCurrentFocus() != null) {
			if (getActivity().getCurrentFocus().getWindowToken() != null) {
				inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Flag 0 hides the keyboard attached to the given field's window with no extra conditions.
	 */
	protected void hideSoftInputFromWindowByEditText(EditText editText) {
		final InputMethodManager inputManager = (InputMethodManager) getMenuFragmentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	protected void showSoftInputByEditText(EditText editText) {
		final InputMethodManager inputManager = (InputMethodManager) getMenuFragmentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
	}

	/**
	 * Shows the keyboard implicitly when it is hidden, or hides it when it was only implicitly
	 * shown.
	 */
	protected void toggleSoftInput() {
		final InputMethodManager inputManager = (InputMethodManager) getMenuFragmentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
}
