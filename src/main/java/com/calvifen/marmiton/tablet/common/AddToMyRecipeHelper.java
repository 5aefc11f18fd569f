/*
 * Shows a dialog for adding the delegate's recipe to the user's recipes, with a category spinner,
 * a comment field and a "tested" checkbox, and sends the answers through
 * AuthentificationHelper.addToMyRecipes. showDialog builds the dialog on its first call and only
 * resets its fields on later calls. Categories come from the helper's stored list. When that list
 * is null, a progress dialog is shown and retrieveMyRecipes is asked for the list. The dialog then
 * opens at once on a non-null result, or later in authentificationSucceeded, with
 * loadingCategoryList marking the wait. The delegate is cast to Context for every view, string and
 * asset, so it must be one.
 */
package com.calvifen.marmiton.tablet.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.datas.RecipeCategory;
import com.calvifen.marmiton.tablet.utils.MarmitonDialogBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class AddToMyRecipeHelper implements AuthentificationHelperDelegate {
	public AddToMyRecipeHelperDelegate d = null;
	protected MarmitonDialogBuilder dialog = null;
	protected Spinner dishType = null;
	protected CheckBox alreadyTested = null;
	protected EditText comment = null;
	protected AuthentificationHelper authenticate = null;
	/**
	 * True while showDialog waits for categories. authentificationSucceeded only opens the dialog
	 * while it is set, and a failure clears it.
	 */
	protected boolean loadingCategoryList = true;
	protected ArrayList<RecipeCategory> categories = null;
	protected ProgressDialog pDialog = null;
	/**
	 * Set by the spinner listener. While it is null, the dish type sent to addToMyRecipes is null.
	 */
	protected RecipeCategory selectedRecipeCategory = null;

	public AddToMyRecipeHelper(AddToMyRecipeHelperDelegate _d) {
		this.d = _d;
		// A delegate that is not a Context throws ClassCastException here.
		authenticate = new AuthentificationHelper(this, (Context) this.d);
	}

	public void showDialog() {
		// Read again on every call, so a list that arrived since the last call reaches the
		// spinner.
		categories = authenticate.retrieveCategoryList();
		
		if (this.dialog == null) {
			this.dialog = new MarmitonDialogBuilder((Context) this.d);
			this.dialog
					.setCustomView(R.layout.add_my_recipes_dialog,
							(Context) this.d).setCancelable(true);

			this.dialog.setPositiveButton(
					((Context) this.d).getString(R.string.ok_button),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							boolean alreadyTestedValue = alreadyTested
									.isChecked();
							String selectedDishType = null;
							if (selectedRecipeCategory != null) {
								selectedDishType = selectedRecipeCategory
										.getGUID();
							}
							
							String com = comment.getText().toString();
							String comEncoded = new String("");
							
							// URLEncoder uses "+" for spaces and percent escapes for UTF-8 bytes,
							// so "très bon" becomes "tr%C3%A8s+bon". If encoding throws, an empty
							// comment is sent.
							try {
								comEncoded = URLEncoder.encode(
										com,
										"utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							
							
							authenticate
									.addToMyRecipes(d.getRecipeId(),
											selectedDishType, comEncoded,
											alreadyTestedValue ? "true"
													: "false");
							dialog.cancel();
						}
					});
			this.dialog.setNegativeButton(
					((Context) this.d).getString(R.string.cancel_button),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			this.dishType = (Spinner) this.dialog.getCustomView()
					.findViewById(R.id.AddToMyRecipeSpinner);

			// Set the name of the recipe
			TextView t = (TextView) this.dialog.getCustomView().findViewById(
					R.id.add_to_my_recipe_name_of_recipe);
			t.setText(d.getRecipeTitle());

			Typeface typeface = Typeface.createFromAsset(
					((Context) this.d).getAssets(),
					"Comfortaa 700.ttf");
			this.dialog.setTitleTypeface(typeface);

			this.comment = (EditText) this.dialog.getCustomView()
					.findViewById(R.id.AddToMyRecipeCommentContent);
			this.dialog.setTitle(d.getRecipeTitle());
			this.alreadyTested = (CheckBox) this.dialog.getCustomView()
					.findViewById(R.id.AddToMyRecipeCheckBox);
			setSpinner(this.categories);
		} else {
			// On later calls the built views are reused. The comment is cleared, the first
			// category is selected and the box is unticked.
			this.comment.setText("");
			this.dishType.setSelection(0);
			this.alreadyTested.setChecked(false);
		}
		// Reset on each call, so an earlier failure does not stop authentificationSucceeded from
		// opening the dialog.
		this.loadingCategoryList = true;
		if (this.categories != null) {
			this.loadingCategoryList = false;
			setSpinner(categories);
			this.dialog.show();
		} else {
			if (this.pDialog == null) {
				this.pDialog = ProgressDialog.show(
						(Context) this.d,
						"",
						((Context) this.d)
								.getString(R.string.loading_please_wait),
						true, false);
			} else {
				this.pDialog.show();
			}

			// A non-null result means the categories can be read now. Otherwise the dialog is
			// opened from authentificationSucceeded.
			if (authenticate.retrieveMyRecipes(true) != null) {
				categories = MCommon
						.getInstance((Context) this.d).getCategories(
								(Context) this.d);
				setSpinner(categories);
				this.loadingCategoryList = false;
				this.pDialog.cancel();
				this.dialog.show();
			}
		}
	}

	/**
	 * The guard tests the categories field, which is what every caller passes. A null list leaves
	 * the spinner as it was. The list is copied into an array, and the listener maps positions
	 * back into that array.
	 */
	protected void setSpinner(ArrayList<RecipeCategory> cat) {
		if (categories != null) {
			final RecipeCategory[] items = new RecipeCategory[cat.size()];
			{
				int i = 0;
				for (RecipeCategory c : cat) {
					items[i++] = c;
				}
			}
			ArrayAdapter<RecipeCategory> adapter = new ArrayAdapter<RecipeCategory>(
					(Context) this.d, android.R.layout.simple_spinner_item,
					items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.dishType.setAdapter(adapter);
			this.dishType
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// A position past the array end clears the selection instead of
							// throwing.
							selectedRecipeCategory = position < items.length ? items[position]
									: null;
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}
	}

	public void endOperation(JSONObject jSonObj) {
	}

	@Override
	public void authentificationSucceeded(AuthentificationHelper aH) {
		// Only acts while showDialog is waiting, so a success at any other time does not pop the
		// dialog up again.
		if (this.loadingCategoryList) {
			this.categories = MCommon
					.getInstance((Context) this.d).getCategories(
							(Context) this.d);
			this.loadingCategoryList = false;
			setSpinner(this.categories);
			this.pDialog.cancel();
			this.dialog.show();
		}
	}

	@Override
	public void authentificationFailed(AuthentificationHelper aH, String msgException) {
		// A failure while the categories load ends the wait, so the user is not left behind the
		// progress dialog.
		if (this.loadingCategoryList && this.pDialog != null) {
			this.loadingCategoryList = false;
			this.pDialog.cancel();
		}
	}

	/**
	 * Cancellation and disconnection change nothing in this dialog.
	 */
	@Override
	public void authentificationCancel(AuthentificationHelper aH) {
	}

	@Override
	public void disconnectionSucceeded(AuthentificationHelper aH) {
	}

}
