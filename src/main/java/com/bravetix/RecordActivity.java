/*
 * Shows saved records from the database helper in a refreshable list that loads 20 rows per page
 * as the user scrolls. Tapping a row opens its detail screen, and a long press offers copy, share,
 * remark and delete. The title's submit button toggles an edit mode with a bottom bar for
 * selecting, copying, deleting or clearing records. listOffset drives paging: loadData resets it
 * to 0 for full reloads and sets it to the row count before loading more. selectedPosition
 * remembers the last tapped row so that event-bus messages can refresh or drop that row when the
 * user comes back.
 */
package com.bravetix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bigorange.app.libcommon.BaseApplication;
import cn.bigorange.app.libcommon.views.CommonTitleView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hb.dialog.myDialog.MyAlertDialog;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.bravetix.adapter.RecordAdapter;
import com.bravetix.database.DatabaseHelper;
import com.bravetix.entity.Record;
import com.bravetix.utils.BaseActivity;

import app.local.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import helper.RecordShareHelper;
import helper.ClipboardUtils;
import androidx.recyclerview.widget.DividerItemDecoration;

public class RecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener,
		BaseQuickAdapter.OnItemLongClickListener, CommonTitleView.OnCommonTitleBackClickListener,
		CommonTitleView.OnCommonTitleTxSubmitClickListener, View.OnClickListener {
	private CommonTitleView titleView;
	private SwipeRefreshLayout mRefreshLayout;
	private RecyclerView mRecyclerView;
	private RecordAdapter mAdapter;
	private LinearLayout bottomBar;
	private TextView tvClear;
	private TextView tvDelete;
	private TextView tvCopy;
	private TextView tvSelectAll;

	/**
	 * Start index for the next paged query; it is 0 for any full reload, or the number of rows
	 * already shown before a load-more.
	 */
	protected int listOffset = 0;
	/**
	 * A page that comes back shorter than this means the database holds no more rows, so load-more
	 * is ended.
	 */
	protected int pageSize = 20;

	private boolean editMode;
	/**
	 * Index of the row last tapped or long-pressed, or -1 before any tap; the event observers
	 * bounds-check it because the list may have changed since.
	 */
	private int selectedPosition = -1;

	/**
	 * Every single-record database delete shown here runs inside a block on this object.
	 */
	private final Object lock = new Object();

	/**
	 * The index of each label is the case number handled in onItemLongClick, so reordering this
	 * array changes which action each entry runs.
	 */
	public static final String[] menuItems = {"复制", "分享", "备注", "删除"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		// The observers are bound to this activity's lifecycle; both handlers ignore the posted
		// value and act on selectedPosition.
		observeEvents();

		initViews();
		bindListeners();

		// Runs last because loadData needs the adapter built in initViews and the load-more
		// listener set in bindListeners.
		loadFirstPage();
	}

	private void observeEvents() {
		LiveEventBus.get("key_refresh_record").observe(this, this::refreshRecordItem);
		LiveEventBus.get("key_delete_record").observe(this, this::removeRecordItem);
	}

	private void initViews() {
		titleView = findViewById(R.id.title_view);
		mRefreshLayout = findViewById(R.id.refresh_layout);
		mRecyclerView = findViewById(R.id.recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.addItemDecoration(new DividerItemDecoration(this, RecyclerView.VERTICAL));

		bottomBar = findViewById(R.id.bottom_bar);
		tvClear = findViewById(R.id.tv_clear);
		tvDelete = findViewById(R.id.tv_delete);
		tvCopy = findViewById(R.id.tv_copy);
		tvSelectAll = findViewById(R.id.tv_select_all);

		mAdapter = new RecordAdapter(R.layout.item_record, new ArrayList<>());
		// The adapter shows this layout whenever its data list is empty, for example after
		// clearRecords.
		mAdapter.setEmptyView(R.layout.empty, mRecyclerView);
		mAdapter.setOnItemClickListener(this);
		mAdapter.setOnItemLongClickListener(this);
		mRecyclerView.setAdapter(mAdapter);
	}

	private void bindListeners() {
		titleView.setOnCommonTitleBackClickListener(this);
        titleView.setOnCommonTitleTxSubmitClickListener(this);
		mRefreshLayout.setOnRefreshListener(this);
		mAdapter.setOnLoadMoreListener(this, mRecyclerView);
		mAdapter.setOnItemClickListener(this);

		// Returning true consumes every touch on the bar, so taps on its empty space do not reach
		// the list underneath.
		bottomBar.setOnTouchListener((view, event) -> true);
		tvClear.setOnClickListener(this);
		tvDelete.setOnClickListener(this);
		tvCopy.setOnClickListener(this);
		tvSelectAll.setOnClickListener(this);
	}

	/**
	 * 更新单条记录
	 */
	private void refreshRecordItem(Object value) {
		// The range check stops a stale position from indexing past the end, e.g. position 25
		// after a reload left only 20 rows.
		if (selectedPosition >= 0 && selectedPosition <= mAdapter.getData().size() - 1) {
			Record oldRecord = mAdapter.getItem(selectedPosition);
			if (rejectIfNull(oldRecord)) return;
			// The record is re-read by id so that changes saved on another screen replace the old
			// object in the same slot.
			Record record = DatabaseHelper.getInstance().selectRecordById(oldRecord.getId());

			if (rejectIfNull(record)) return;

			mAdapter.getData().set(selectedPosition, record);
			mAdapter.refreshNotifyItemChanged(selectedPosition);
		}
	}

	/**
	 * 移除单条记录
	 */
	private void removeRecordItem(Object value) {
		// Only the adapter row is removed here; no database call is made.
		if (selectedPosition >= 0 && selectedPosition <= mAdapter.getData().size() - 1) {
			mAdapter.remove(selectedPosition);
		}
	}

	/**
	 * 显示首页数据
	 */
	private void loadFirstPage() {
		loadData(0);
	}

	/**
	 * 0 初始加载，1 下拉刷新，2 加载更多，3 删除后刷新
	 */
	private void loadData(int type) {
		// First phase: load-more keeps the offset at the current row count, while the other three
		// types restart from 0 and show a spinner or refresh indicator.
		if (type == 2) {
			//加载更多
			saveListOffset();
		} else if (type == 0) {
			//初始加载
			resetListOffset();
			showLoading();
		} else if (type == 1) {
			//下拉刷新
			resetListOffset();
			startRefreshing();
		} else if (type == 3) {
			//删除某条数据后刷新
			resetListOffset();
			showLoading();
		}

		//分页查询数据库
		List<Record> recordList = DatabaseHelper.getInstance().getAllRecordsByStartIndex(listOffset, pageSize);
		// Example with 45 records: type 0 gets rows 0–19 and calls loadMoreComplete, type 2 at
		// offset 20 gets 20 more, and type 2 at offset 40 gets 5, fewer than 20, so it calls
		// loadMoreEnd.
		if (type == 2) {
			//加载更多
			if (recordList != null && recordList.size() > 0) {
				appendRecords(recordList);
				if (recordList.size() < pageSize) {
					//数据加载全部完毕
					showLoadMoreEnd();
				} else {
					//本次加载完毕
					showLoadMoreComplete();
				}
			} else {
				//没有更多数据
				showLoadMoreEnd();
			}
		} else if (type == 0) {
			dismissLoading();
			if (recordList != null && recordList.size() > 0) {
				replaceRecords(recordList);
				if (recordList.size() < pageSize) {
					//数据加载全部完毕
					showLoadMoreEnd();
				} else {
					//本次加载完毕
					showLoadMoreComplete();
				}
			} else {
				//没有数据
				clearRecords();
				showLoadMoreEnd();
			}
		} else if (type == 1) {
			//下拉刷新
			stopRefreshing();
			if (recordList != null && recordList.size() > 0) {
				replaceRecords(recordList);
				if (recordList.size() < pageSize) {
					//数据加载全部完毕
					showLoadMoreEnd();
				} else {
					//本次加载完毕
					showLoadMoreComplete();
				}
			} else {
				//没有数据
				clearRecords();
				showLoadMoreEnd();
			}
		} else if (type == 3) {
			//删除某条数据后刷新
			dismissLoading();
			if (recordList != null && recordList.size() > 0) {
				replaceRecords(recordList);
				if (recordList.size() < pageSize) {
					//数据加载全部完毕
					showLoadMoreEnd();
				} else {
					//本次加载完毕
					showLoadMoreComplete();
				}
			} else {
				//没有数据
				clearRecords();
				showLoadMoreEnd();
			}
		}
	}

	/**
	 * 追加记录
	 */
	private void appendRecords(List<Record> recordList) {
		mAdapter.addData(recordList);
	}

	/**
	 * 清空数据
	 */
	private void clearRecords() {
		// A fresh empty list makes the adapter show its empty view.
		mAdapter.setNewData(new ArrayList<>());
	}

	/**
	 * 本次加载完毕，仍然会加载更多
	 */
	private void showLoadMoreComplete() {
		mAdapter.loadMoreComplete();
	}

	/**
	 * 数据全部加载完毕，不会加载更多
	 */
	private void showLoadMoreEnd() {
		mAdapter.loadMoreEnd();
	}

	/**
	 * 取消下拉刷新
	 */
	private void stopRefreshing() {
		mRefreshLayout.setRefreshing(false);
	}

	/**
	 * 替换分页数据
	 */
	private void replaceRecords(List<Record> recordList) {
		mAdapter.setNewData(recordList);
	}

	/**
	 * 开始刷新
	 */
	private void startRefreshing() {
		mRefreshLayout.setRefreshing(true);
	}

	public void saveListOffset() {
		// With 40 rows on screen the next query starts at index 40, so rows already removed from
		// the adapter and the database do not shift the page.
		listOffset = mAdapter.getData().size();
	}

	public void resetListOffset() {
		listOffset = 0;
	}

	@Override
	public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
		// Stored before the null check, so a later refresh or delete event targets this row.
		selectedPosition = position;
		Record record = mAdapter.getItem(position);
		if (rejectIfNull(record)) {
			return;
		}

		Intent intent = new Intent(RecordActivity.this, RecordDetailActivity.class);
		// The id is sent as a String extra, not as a number.
		intent.putExtra("id", String.valueOf(record.getId()));
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
		selectedPosition = position;
		Record record = mAdapter.getItem(position);
		if (rejectIfNull(record)) {
			return true;
		}

		new AlertDialog.Builder(this)
				.setItems(menuItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0: //复制
								copyRecord(record);
								break;
							case 1: //分享
								shareRecord(record);
								break;
							case 2: //备注
								openRemark(record);
								break;
							case 3: //删除
								// The position is the one captured at long-press time, and the row
								// at that index is removed after a successful delete.
								deleteRecord(position, record);
								break;
						}
					}
				})
				.create()
				.show();
		return true;
	}

	private void shareRecord(Record record) {
		String content = RecordShareHelper.buildShareText(record);
		RecordShareHelper.share(this, content);
	}

	private void openRemark(Record record) {
		Intent intent = new Intent(RecordActivity.this, RecordRemarkActivity.class);
		intent.putExtra("id", String.valueOf(record.getId()));
		startActivity(intent);
	}

	/**
	 * Asks for confirmation, then deletes by id; the row leaves the list only when the database
	 * reports more than zero deleted rows, otherwise a failure toast is shown.
	 */
	private void deleteRecord(int position, Record record) {
		if (rejectIfNull(record)) {
			return;
		}

		new MyAlertDialog(this)
				.builder()
				.setTitle("删除")
				.setMsg("是否确定删除该条历史记录？")
				.setPositiveButton("删除", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The record is checked again because the confirm click can come long
						// after the dialog opened.
						if (rejectIfNull(record)) return;
						synchronized (lock) {
							if (DatabaseHelper.getInstance().deleteRecordById(record.getId()) > 0) {
								mAdapter.remove(position);
							} else {
								ToastUtils.showShort("删除失败！");
							}
						}
					}
				})
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				})
				.show();
	}

	private void copyRecord(Record record) {
		// Copies the same text that sharing would send.
		ClipboardUtils.copy(RecordShareHelper.buildShareText(record));
		ToastUtils.showShort("复制成功");
	}

	@Override
	public void onLoadMoreRequested() {
		// The labels are refreshed after paging because new unselected rows can change whether
		// every row is selected.
		loadData(2);
		updateActionButtons();
		updateSelectAllLabel();
	}

	@Override
	public void onRefresh() {
		loadData(1);
		updateActionButtons();
		updateSelectAllLabel();
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onSubmitClick() {
		// Every press flips the mode, so the button alternates between entering and leaving edit
		// mode.
		editMode = !editMode;
		if (editMode) {
			enterEditMode();
		} else {
			exitEditMode();
		}
	}

	private void enterEditMode() {
		titleView.setTxSubName("取消");
		bottomBar.setVisibility(View.VISIBLE);

		// In edit mode a tap toggles selection instead of opening details, and a long press
		// returns false so the menu is not shown.
		mAdapter.setOnItemClickListener(new SelectItemClickListener());
		mAdapter.setOnItemLongClickListener((adapter, view, position) -> {
			return false;
		});

		mAdapter.setSelectMode(true);
		// A full rebind makes every visible row pick up the selection indicator.
		mAdapter.notifyDataSetChanged();

		updateActionButtons();
		updateSelectAllLabel();
	}

	private void exitEditMode() {
		// Set directly because showClearAllDialog calls this method without going through the
		// toggle in onSubmitClick.
		editMode = false;

		List<Record> data = mAdapter.getData();
		if (data.size() > 0) {
			// Selection flags are cleared so that the next edit session starts with nothing
			// selected.
			for (Record record : data) {
				if (record != null) {
					record.setSelected(false);
				}
			}
		}

		titleView.setTxSubName("编辑");
		bottomBar.setVisibility(View.GONE);

		// Restores this activity's own tap and long-press handlers.
		mAdapter.setOnItemClickListener(this);
		mAdapter.setOnItemLongClickListener(this);

		mAdapter.setSelectMode(false);
		mAdapter.notifyDataSetChanged();

		updateActionButtons();
		updateSelectAllLabel();
	}

	private void setAllSelected(boolean selected) {
		List<Record> data = mAdapter.getData();
		// An empty list skips the rebind, but the labels are still updated below.
		if (data.size() > 0) {
			for (Record record : data) {
				if (record != null) {
					record.setSelected(selected);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
		updateActionButtons();
		updateSelectAllLabel();
	}

	private void updateActionButtons() {
		int selectedCount = getSelectedRecords().size();
		// For example, 3 selected rows give the labels "删除(3)" and "复制(3)".
		tvDelete.setText(String.format(Locale.getDefault(), "删除(%d)", selectedCount));
		tvCopy.setText(String.format(Locale.getDefault(), "复制(%d)", selectedCount));
	}

	private void updateSelectAllLabel() {
		int total = mAdapter.getData().size();
		// "取消全选" appears only when every loaded row is selected; an empty list always shows "全选".
		if (total > 0) {
			int selectedCount = getSelectedRecords().size();
			if (total == selectedCount) {
				tvSelectAll.setText("取消全选");
			} else {
				tvSelectAll.setText("全选");
			}
		} else {
			tvSelectAll.setText("全选");
		}
	}

	private void showClearAllDialog() {
		new MyAlertDialog(this)
				.builder()
				.setTitle("清空")
				.setMsg("是否清空全部历史记录？")
				.setPositiveButton("清空", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Everything is deleted, page 0 is reloaded (which comes back empty), and
						// then edit mode ends.
						DatabaseHelper.getInstance().deleteAllRecords();
						loadData(0);
						exitEditMode();
					}
				})
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				})
				.show();
	}

	private void showDeleteSelectedDialog() {
		// This count only feeds the dialog message; the selection is read again when the user
		// confirms.
		List<Record> selectedRecords = getSelectedRecords();
		if (selectedRecords.size() <= 0) {
			ToastUtils.showShort("没有选择历史记录");
			return;
		}

		new MyAlertDialog(this)
				.builder()
				.setTitle("删除")
				.setMsg("是否确定删除选定的" + selectedRecords.size() + "条历史记录？")
				.setPositiveButton("删除", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						List<Record> records = getSelectedRecords();
						if (records.size() <= 0) {
							ToastUtils.showShort("没有选择历史记录");
							return;
						}

						List<Record> adapterList = mAdapter.getData();
						// Computed before anything is removed: if every loaded row was selected,
						// the list is reloaded from offset 0 afterwards to bring in any rows not
						// yet paged in.
						boolean allDelete = adapterList.size() == records.size();

						// Removing through the iterator lets the list shrink while it is being
						// walked; the index is read before removal so the adapter is told which
						// row went.
						Iterator<Record> iterator = adapterList.iterator();
						while (iterator.hasNext()) {
							Record record = iterator.next();
							if (record != null) {
								if (record.isSelected() && adapterList.contains(record)) {
									synchronized (lock) {
										if (DatabaseHelper.getInstance().deleteRecordById(record.getId()) > 0) {
											int index = adapterList.indexOf(record);
											iterator.remove();
											mAdapter.notifyItemRemoved(index);
											mAdapter.notifyItemRangeChanged(index, 1);
										} else {
											ToastUtils.showShort("删除失败！");
											// The loop stops at the first failed delete, and rows
											// already deleted stay removed.
											break;
										}
									}
								}
							}
						}

						if (allDelete) {
							loadData(0);
						}

						updateActionButtons();
						updateSelectAllLabel();
					}
				})
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				})
				.show();
	}

	private void copySelectedRecords() {
		List<Record> records = getSelectedRecords();
		if (records.size() <= 0) {
			ToastUtils.showShort("没有选择历史记录");
			return;
		}

		StringBuilder sb = new StringBuilder();
		int len = records.size();
		// Joins each record's generated numbers with a blank line between them, e.g. three records
		// give "a\n\nb\n\nc".
		for (int i = 0; i < len; i++) {
			Record record = records.get(i);
			if (record != null) {
				sb.append(record.getGeneratedNumbers());
				if (i != len - 1) {
					sb.append("\n\n");
				}
			}
		}

		ClipboardUtils.copy(sb.toString());
		ToastUtils.showShort("复制成功");
	}

	/**
	 * Always returns a new list, which is empty when the adapter is not built yet or holds no
	 * rows.
	 */
	public List<Record> getSelectedRecords() {
		List<Record> selectedRecords = new ArrayList<>();
		if (mAdapter == null) {
			return selectedRecords;
		}
		List<Record> data = mAdapter.getData();
		int len = data.size();
		if (len <= 0) {
			return selectedRecords;
		}
		for (Record record : data) {
			if (record != null && record.isSelected()) {
				selectedRecords.add(record);
			}
		}
		return selectedRecords;
	}

	/**
	 * Shows a toast and returns true for null so that callers can return straight away; it returns
	 * false otherwise.
	 */
	public boolean rejectIfNull(Object entity) {
		if (entity == null) {
			ToastUtils.showShort("此条记录不存在或已被删除！");
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.tv_clear) {
			showClearAllDialog();
		} else if (id == R.id.tv_delete) {
			showDeleteSelectedDialog();
		} else if (id == R.id.tv_copy) {
			copySelectedRecords();
		} else if (id == R.id.tv_select_all) {
			// Selects all unless every row is already selected, e.g. 2 of 5 selected leads to
			// selecting all, and 5 of 5 leads to clearing all.
			int total = mAdapter.getData().size();
			if (total > 0) {
				int selectedCount = getSelectedRecords().size();
				setAllSelected(total != selectedCount);
			} else {
				ToastUtils.showShort("暂无历史记录");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Toggles the tapped record's flag and swaps only that row's icon without a rebind, then
	 * refreshes the counts and the select-all label.
	 */
	private class SelectItemClickListener implements BaseQuickAdapter.OnItemClickListener {
		@Override
		public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
			Record record = mAdapter.getItem(position);
			if (rejectIfNull(record)) {
				return;
			}
			record.setSelected(!record.isSelected());
			ImageView imageView = view.findViewById(R.id.selected);
			if (record.isSelected()) {
				imageView.setImageDrawable(ContextCompat.getDrawable(BaseApplication.getContext(), R.drawable.ic_round_selected_24dp));
			} else {
				imageView.setImageDrawable(ContextCompat.getDrawable(BaseApplication.getContext(), R.drawable.ic_round_unselected_24dp));
			}
			updateActionButtons();
			updateSelectAllLabel();
		}
	}
}
