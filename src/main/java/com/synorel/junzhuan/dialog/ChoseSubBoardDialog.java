/*
 * Shows a titleless list of sub-board names and opens TopicListActivity for the one tapped. The
 * names come from the list given to the (Context, List) constructor. Each name is looked up in
 * Constants.urlMap to get the board URL, and both the name and the URL go into the intent. The
 * static show, hide and dismiss helpers accept null.
 */
package com.synorel.junzhuan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synorel.junzhuan.R;
import com.synorel.junzhuan.TopicListActivity;
import com.synorel.junzhuan.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class ChoseSubBoardDialog extends Dialog {
	public ChoseSubBoardDialog(Context context) {
		super(context);
		init(context);
	}

	private TextView _messageTv;
	/**
	 * Set only by the (Context, List) constructor. The other constructors reach init with it still
	 * empty.
	 */
	List<String> typeList = new ArrayList<String>();
	public ChoseSubBoardDialog(Context context, int defStyle) {
		super(context, defStyle);
		init(context);
	}

	/**
	 * The list is stored as passed, not copied, and init reads it right after; the raw List type
	 * is shown through an ArrayAdapter of strings.
	 */
	public ChoseSubBoardDialog(Context context, List typeList) {
		super(context);
		this.typeList = typeList;
		init(context);
	}

	protected ChoseSubBoardDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	/**
	 * Returns false after dismissing a real dialog, and true only when given null.
	 */
	public static boolean dismiss(ChoseSubBoardDialog waitdialog) {
		boolean flag;
		if (waitdialog != null) {
			waitdialog.dismiss();
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		dismiss();
	}

	public static boolean hide(ChoseSubBoardDialog waitdialog) {
		boolean flag;
		if (waitdialog != null) {
			waitdialog.hide();
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}
	private void init(final Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_board, null);
		((TextView) contentView.findViewById(R.id.tv_status)).setText("请选择子版块");

		ListView lvBoards = (ListView) contentView.findViewById(R.id.lv_boards);
		// The adapter and the click handler read the same typeList, so a tapped position always
		// maps to the name shown at that row.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
																	  typeList);
		lvBoards.setAdapter(adapter);
		lvBoards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String boardName = typeList.get(position);
				// The name must be a key in urlMap; otherwise boardUrl is null and goes into the
				// intent as is.
				String boardUrl = Constants.urlMap.get(boardName);
				Intent intent = new Intent(context, TopicListActivity.class);
				intent.putExtra("boardUrl", boardUrl);
				intent.putExtra("title", boardName);
				context.startActivity(intent);
				dismiss();
			}
		});

		setContentView(contentView);
	}

	public static boolean show(ChoseSubBoardDialog waitdialog) {
		boolean flag;
		if (waitdialog != null) {
			waitdialog.show();
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}
}
