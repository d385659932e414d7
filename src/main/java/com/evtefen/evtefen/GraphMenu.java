/*
 * Shows four function slots (f, g, h, k) in a list, lets the user edit, clear, copy or paste each
 * one, and sends the filled slots to a plot or a table screen. Each slot index ties together one
 * entry of `labels`, `expressions`, `icons` and the three color arrays. Each label keeps a
 * five-character prefix such as "f(x)=" followed by the formatted expression, and the code splits
 * labels at that fixed offset. Tapping a row starts GraphInput for a result, using the slot index
 * as the request code, and onActivityResult writes the returned text back into that slot. The
 * labels and expressions are written to the activity's preferences in onPause and read back in
 * onCreate.
 */
package com.evtefen.evtefen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtefen.evtefen.util.ViewContextMenuInfo;
import com.evtefen.starlight.Evaluator;
import com.evtefen.starlight.exception.SyntaxErrorException;

import java.util.ArrayList;

public class GraphMenu extends ThemedActivity implements ListView.OnItemClickListener {
	// The color values
	private int[] graphColors;
	/**
	 * Toolbar and status bar colors for GraphInput, indexed by slot, so the theme array needs at
	 * least four entries.
	 */
	private int[] toolbarColors;
	private int[] statusbarColors;
	// The icon values
	private int[] graphMenuIcons;
	// The list which holds the labels and icons
	private ListView listView;
	// The adapter which connects the labels/icons to the list (listView)
	private ArrayAdapter<String> adapter;
	// The labels and icons
	private String[] labels = { "f(x)=", "g(x)=", "h(x)=", "k(x)=" };
	/**
	 * Filled in onCreate from the first four ids of the theme's icon array, then drawn at the
	 * start of each row's text.
	 */
	private Drawable[] icons = new Drawable[4];
	// The original expressions used to recalculate the function (unformatted
	// input). The indices match those of `labels`.
	private String[] expressions = new String[labels.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every theme array is resolved before the adapter is built, because getView and the click
		// handlers index into them by slot.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graphmenu);

		graphColors = loadColors(this, R.attr.graphColors);
		toolbarColors = loadColors(this, R.attr.toolbarColors);
		statusbarColors = loadColors(this, R.attr.statusbarColors);

		graphMenuIcons = loadResourceIds(R.attr.graphMenuIcons);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		showBanner();

		// This needs at least four entries in the icon array, or the loop throws
		// ArrayIndexOutOfBoundsException.
		for (int i=0; i<4; i++) {
			icons[i] = getResources().getDrawable(graphMenuIcons[i]);
		}

		listView = (ListView) findViewById(R.id.GraphMenuList);

		// Set the actual adapter for the list
		adapter = new ArrayAdapter<String>(GraphMenu.this, R.layout.graphmenu_listitem,
				R.id.menulistitem_text, labels) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// The row layout's first child is taken to be the label TextView and its second
				// child the overflow ImageView.
				final ViewGroup row = (ViewGroup) super.getView(position, convertView, parent);
				// Add the image to the row
				TextView text = (TextView) row.getChildAt(0);
				text.setCompoundDrawablesWithIntrinsicBounds(icons[position],
						null, null, null);
				text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Once the text view has its own click listener, it takes the tap itself,
						// so it passes the tap on as a list item click to reach onItemClick.
						listView.performItemClick(row, position, 0);
					}
				});
				ImageView extraButton = (ImageView) row.getChildAt(1);
				extraButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.showContextMenu();
					}
				});
				// The slot index stored here is read back in onContextItemSelected to learn which
				// row's menu was used.
				extraButton.setTag(Integer.valueOf(position));
				registerForContextMenu(extraButton);

				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The "Plot" and "Table" buttons
		Button buttonDraw = (Button) findViewById(R.id.GraphMenuDraw);
		buttonDraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGraph(); // Create Intent for GraphActivity
			}
		});
		Button buttonTable = (Button) findViewById(R.id.GraphMenuTable);
		buttonTable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTable(); // Create Intent for TableActivity
			}
		});

		// Get the saved function and expression list
		SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
		// Missing keys fall back to the bare prefix (for example "g(x)=") and to a null
		// expression. Because the adapter was built on the labels array itself, overwriting its
		// elements and then calling notifyDataSetChanged refreshes the rows.
		for (int i=0; i<4; i++) {
			labels[i] = sharedPref.getString("v"+i, functionLabel(i)+"(x)=");
			expressions[i] = sharedPref.getString("u"+i, null);
		}
		// if the first label starts with y, reset the first three labels to f, g and h
		if(labels[0].startsWith("y")) {
			labels[0] = "f(x)=";
			labels[1] = "g(x)=";
			labels[2] = "h(x)=";
		}

		adapter.notifyDataSetChanged();
	}

	private static String functionLabel(int i) {
		// Builds the letter from character codes: 0 gives 102 ('f'), 2 gives 104 ('h'), and 3
		// skips two letters to give 107 ('k').
		if (i<=2) {
			return ((Character) ((char) (i+102))).toString(); // 0 -> f, 1 -> g, 2 -> h
		} else {
			return ((Character) ((char) (i+102+2))).toString(); // 3 -> k
		}
	}

	private int[] loadResourceIds(int key) {
		// Resolves the theme attribute to an array resource id held in `data`. Entries that are
		// not resources become 0, and the TypedArray must be recycled after it is read.
		TypedValue typedValue = new TypedValue();
		getTheme().resolveAttribute(key, typedValue, true);
		TypedArray typedArray = getResources().obtainTypedArray(
				typedValue.data);
		int[] ids = new int[typedArray.length()];
		for (int i=0; i<typedArray.length(); i++) {
			ids[i] = typedArray.getResourceId(i, 0);
		}
		typedArray.recycle();
		return ids;
	}
	/**
	 * Function which loads the colors of the array referenced by a theme attribute.
	 * @param context Context which is e.g. used to read the system attributes.
	 * @param attr Theme attribute referencing the color array.
	 * @return Array containing the colors in ARGB format.
	 */
	public static int[] loadColors(Context context, int attr) {
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(attr, typedValue, true);
		TypedArray typedArray = context.getResources().obtainTypedArray(
				typedValue.data);
		int[] colors = readColors(typedArray);
		typedArray.recycle();
		return colors;
	}

	/**
	 * Function which reads all colors of a given TypedArray and converts them
	 * to an integer array.
	 * @param typedArray TypedArray containing the colors from a set of attributes
	 * @return Array containing the colors of the TypedArray in ARGB format.
	 */
	private static int[] readColors(TypedArray typedArray) {
		int[] colors = new int[typedArray.length()];
		for (int i=0; i<typedArray.length(); i++) {
			// Entries that cannot be read as a color become fully transparent instead of throwing.
			colors[i] = typedArray.getColor(i, Color.TRANSPARENT);
		}
		return colors;
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
		// Everything after the five-character prefix is the formatted expression. For "g(x)=x^2",
		// formatted is "x^2" and the title is "g(x)=".
		String formatted = labels[position].substring(5);

		Intent graphInput = new Intent(GraphMenu.this, GraphInput.class);
		graphInput.putExtra("com.evtefen.evtefen.nice_expression", formatted);
		graphInput.putExtra("com.evtefen.evtefen.expression",expressions[position]);
		graphInput.putExtra("com.evtefen.evtefen.title", labels[position]
				.substring(0, 5));
		graphInput.putExtra("com.evtefen.evtefen.appbarcolor", toolbarColors[position]);
		graphInput.putExtra("com.evtefen.evtefen.statusbarcolor", statusbarColors[position]);
		// The request code is the slot index, which onActivityResult uses to decide which label to
		// update.
		startActivityForResult(graphInput, position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The result code is ignored, so the slot only changes when the returned intent carries a
		// formatted expression. A cancelled edit that returns no data leaves the slot as it was.
		if (data != null) {
			String formatted = data.getStringExtra("com.evtefen.evtefen.nice_expression");
			if (formatted != null) {
				labels[requestCode] = labels[requestCode].substring(0, 5) + formatted;
				expressions[requestCode] = data.getStringExtra("com.evtefen.evtefen.expression");
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void openGraph() {
		ArrayList<String> functions = new ArrayList<String>(4);
		ArrayList<String> headers = new ArrayList<String>(4);
		ArrayList<Integer> colors = new ArrayList<Integer>(4);
		for (int i = 0; i < 4; i++) {
			// A label longer than its five-character prefix means the slot holds an expression.
			// With f "f(x)=sin(x)", g "g(x)=" and h "h(x)=x", the headers become [f(x), h(x)], the
			// functions [sin(x), x], and the colors come from graphColors[0] and graphColors[2].
			if (labels[i].length() > 5) {
				headers.add(labels[i].substring(0, 4));
				functions.add(labels[i].substring(5));
				colors.add(graphColors[i]);
			}
		}

		// Dialog 0 is the "no entries" alert built in onCreateDialog.
		if (functions.size() <= 0) {
			showDialog(0);
		} else {
			Intent intent = new Intent(GraphMenu.this, GraphActivity.class);
			// This branch runs only when the lists are not empty, so toArray(new String[1])
			// returns an array whose length equals the list size, with no trailing null.
			intent.putExtra("com.evtefen.evtefen.headers",headers.toArray(new String[1]));
			intent.putExtra("com.evtefen.evtefen.functions",functions.toArray(new String[1]));
			intent.putExtra("com.evtefen.evtefen.colors", GraphMenu.toIntArray(colors));
			startActivity(intent);
		}
	}

	private void openTable() {
		ArrayList<String> functions = new ArrayList<String>(4);
		ArrayList<String> headers = new ArrayList<String>(4);
		ArrayList<Integer> colors = new ArrayList<Integer>(4);
		for (int i = 0; i < 4; i++) {
			// Filtering and pairing work the same way as in openGraph, but the function list is
			// sent under the "funcs" key.
			if (labels[i].length() > 5) {
				headers.add(labels[i].substring(0,4));
				functions.add(labels[i].substring(5));
				colors.add(graphColors[i]);
			}
		}

		if (functions.size() <= 0) {
			showDialog(0);
		} else {
			Intent intent = new Intent(GraphMenu.this, TableActivity.class);
			intent.putExtra("com.evtefen.evtefen.headers", headers.toArray(new String[1]));
			intent.putExtra("com.evtefen.evtefen.funcs", functions.toArray(new String[1]));
			intent.putExtra("com.evtefen.evtefen.colors", GraphMenu.toIntArray(colors));
			startActivity(intent);
		}
	}

	/**
	 * Save the labels and expressions in the preferences so that the next
	 * time this Activity is opened, the GUI is in the same state as when it
	 * closed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences.Editor sharedPref = getPreferences(MODE_PRIVATE).edit();
		// Slot i is saved under "v"+i for its label and "u"+i for its raw expression; onCreate
		// reads back the same keys.
		for(int i = 0; i < 4; i++) {
			sharedPref.putString("v"+i, labels[i]);
			sharedPref.putString("u"+i, expressions[i]);
		}
		sharedPref.apply();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 is the alert for no filled slots (from openGraph and openTable), and id 1 is the
		// alert for pasted text that is not graphable.
		if (id == 0) {
			return new AlertDialog.Builder(this)
					.setTitle(R.string.graphmenu_noentries)
					.setMessage(R.string.graphmenu_noentries_message)
					.setNeutralButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();

		} else if (id == 1) {
			return new AlertDialog.Builder(this)
					.setTitle(R.string.graphmenu_nongraphable)
					.setMessage(R.string.graphmenu_nongraph_text)
					.setNeutralButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();
		} else {
			return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.graphmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handled = true;
			break;
		case R.id.mn_it_graphmenu_help:
			startActivity(new Intent(this, HelpActivity.class));
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreateContextMenu ( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_graphmenu, menu);
		menu.setHeaderTitle(R.string.options);
		// Disable paste option if clipboard does not contain plain text
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		boolean disablePasteOption = true;
		// The clip description is only read after hasPrimaryClip confirms that a clip exists.
		if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
			disablePasteOption = false;
		}
		if(disablePasteOption) {
			menu.findItem(R.id.cmn_it_graphmenu_paste).setEnabled(false);
		}
	}

	@Override
	public boolean onContextItemSelected ( MenuItem item ){
		// The menu info's view is the overflow button that was tagged with its slot index in
		// getView. The index is read before the switch, so every case needs that tag.
		final int position = (Integer) ( (ViewContextMenuInfo) item.getMenuInfo() ).view.getTag();
		boolean handled;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Return to main menu
			Intent intent = new Intent(this, Calculator.class);
			// CLEAR_TOP returns to an existing Calculator instance by closing the activities
			// stacked above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			handled = true;
			break;
		case R.id.cmn_it_graphmenu_clear:
			// Clearing cuts the label back to its prefix, so openGraph and openTable then skip
			// this slot.
			labels[position] = labels[position].substring(0, 5); // restore default label
			expressions[position] = null;
			adapter.notifyDataSetChanged();
			handled = true;
			break;
		case R.id.cmn_it_graphmenu_copy:
			// Copy the function to the clipboard
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// The prefix is five characters for every slot, so taking the substring after "h(x)="
			// works for f, g and k too.
			String copyString = labels[position].substring("h(x)=".length()); // strip "h(x)=" from the head
			ClipData clip = ClipData.newPlainText("Evtefen expression", copyString);
			clipboard.setPrimaryClip(clip);
			handled = true;
			break;
		case R.id.cmn_it_graphmenu_paste:
			// Get the function from the clipboard
			ClipboardManager clipboard2 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// The clipboard is checked again because it may have changed since the menu was built.
			// If it holds no plain text, nothing happens, but the item still counts as handled.
			if (clipboard2.hasPrimaryClip() && clipboard2.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				Evaluator.initialize(false);
				ClipData clipData = clipboard2.getPrimaryClip();
				ClipData.Item item2 = clipData.getItemAt(0);
				final CharSequence text2 = item2.getText();
				// A clip item with no text becomes an empty string, which is validated like any
				// other input.
				final String expression = (text2 == null ? "" : text2.toString());
				try {
					Evaluator.validateGraphable(expression);
					// Only text that passes validateGraphable is stored. The raw expression is set
					// to null because only the pasted text is known. On a SyntaxErrorException,
					// the slot is left unchanged and dialog 1 is shown.
					labels[position] = labels[position].substring(0, 5) + expression;
					expressions[position] = null;
					adapter.notifyDataSetChanged();
				} catch (SyntaxErrorException e) {
					showDialog(1);
				}
			}
			handled = true;
			break;
		default:
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	private static int[] toIntArray(ArrayList<Integer> arrayList) {
		// Unboxes each Integer in list order, so the colors stay aligned with the headers and
		// functions collected beside them.
		int[] intArray = new int[arrayList.size()];
		for(int i=0; i<arrayList.size(); i++) {
			intArray[i] = arrayList.get(i);
		}
		return intArray;
	}

}
