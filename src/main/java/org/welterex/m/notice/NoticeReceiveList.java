/*
 * Shows the notices for this app and device in a paged list, 20 per request. The user can refresh,
 * swipe a row to delete it, or tap it to open NoticeDetailActivity. The "noti_type" extra (1 when
 * absent) picks the endpoints: 1 uses the notice list and notice delete calls, and any other value
 * uses the type list and type delete calls, which send the type when reading and leave out the
 * device id when deleting. Every read appends to the one items list the adapter shows, so refresh
 * clears it first. Deletes find their row again by entry when the reply comes back. A link
 * confirmed in the detail screen is passed on to this activity's caller as "link".
 */
package org.welterex.m.notice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.welterex.m.R;
import org.welterex.m.Util.ServiceAPI;
import org.welterex.m.data.ReceiveData;
import org.welterex.m.data.ReceiveNotiTypeData;
import org.welterex.m.data.ReceiveNoticeData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AlertHelper;
import app.util.ApiClientFactory;
import app.util.AppUtils;
import app.util.DeviceIdentifier;

public class NoticeReceiveList extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Shared by the adapter, the swipe handler and every network callback. The adapter shows this
     * same list, so each change here is followed by a notify call.
     */
    private List<NoticeEntry> items = new ArrayList<>();
    private NoticeListAdapter mAdapter;
    private AlertHelper dialogHelper;
    private EndlessScrollListener endlessScrollListener;

    private View contentView;
    private Menu menu;

    /**
     * Hold the most recent parsed reply; each read callback overwrites its own field.
     */
    private ReceiveNoticeData noticeData;
    private ReceiveNotiTypeData notiTypeData;
    private String title;
    /**
     * Set once from the intent in onCreate. It decides the read and delete endpoints everywhere in
     * this activity.
     */
    private int notiType;

    private LinearLayout resultLayout;
    private LinearLayout recyclerLayout;

    /**
     * Drag directions are 0, so only left and right swipes are enabled. A swiped row stays off
     * screen until a notify call redraws it, which the delete callbacks do for a row that is kept.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            AppUtils.showToast(NoticeReceiveList.this, "on Move");
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The index is read at swipe time; the reply removes that entry wherever it is by then.
            int position = viewHolder.getAdapterPosition();

            // Same endpoint choice as the reads: type 1 goes to deleteItem, and any other type
            // goes to deleteNotiTypeItem.
            if(notiType == 1) {
                deleteItem(position);
            } else {
                deleteNotiTypeItem(position);
            }
        }
    };

    /**
     * Deletes a notice on the server for this app and device. The row is removed from items only
     * when the reply's result is "Y"; otherwise the swiped row is shown again.
     */
    public void deleteItem(final int position) {
        // A new service is built on each call. The request has three multipart parts: the app
        // number, the device UUID and the entry's msgSq.
        ServiceAPI fcService = new ApiClientFactory(this).createService(ServiceAPI.class);

        DeviceIdentifier devIdentifier = new DeviceIdentifier(this);

        String appNumber = getString(R.string.app_number);
        // The reply works from this entry object, not from the index. The entry is captured here
        // while position still refers to it.
        final NoticeEntry entry = items.get(position);
        String msgSq = entry.msgSq;

        RequestBody req_app_no = RequestBody.create(MediaType.parse("multipart/form-data"), appNumber);
        RequestBody req_uid = RequestBody.create(MediaType.parse("multipart/form-data"), devIdentifier.getDeviceUuid().toString());

        RequestBody req_msg_sq = RequestBody.create(MediaType.parse("multipart/form-data"), msgSq);

        Call<ReceiveData> callRes = fcService.deleteNotice(req_app_no, req_uid, req_msg_sq);
        callRes.enqueue(new Callback<ReceiveData>() {
            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtils.PrintLogInfo("deleteItem error:" + t.getMessage());
                // A row still in the list (the delete failed or was refused) is shown again.
                if (items.contains(entry)) mAdapter.notifyItemChanged(items.indexOf(entry));
            }

            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                // Any Set-Cookie values are stored before the body is checked, so they are kept
                // even when the body is null or the result is not "Y". Every reply handler in this
                // activity starts with the same step.
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty())
                    AppUtils.setCookieDataFromApi(NoticeReceiveList.this, response.headers().values("Set-Cookie"));

                if(response.body() != null) {
                    ReceiveData data = response.body();

                    // The index is looked up again because reads or a refresh may have changed the
                    // list in the meantime. Example: after a refresh the entry is gone, index is
                    // -1, and nothing is removed or redrawn.
                    int index = items.indexOf(entry);
                    if ("Y".equals(data.getResult()) && index >= 0) {
                        items.remove(index);
                        mAdapter.notifyItemRemoved(index);
                    }
                }
                // A row still in the list (the delete failed or was refused) is shown again.
                if (items.contains(entry)) mAdapter.notifyItemChanged(items.indexOf(entry));
            }
        });
    }

    /**
     * Works like deleteItem, but calls deleteNotiTypeList with only the app number and msgSq; no
     * device id is sent. Removing the row and redrawing a kept row follow the same rules.
     */
    public void deleteNotiTypeItem(final int position) {
        ServiceAPI fcService = new ApiClientFactory(this).createService(ServiceAPI.class);

        String appNumber = getString(R.string.app_number);
        final NoticeEntry entry = items.get(position);
        String msgSq = entry.msgSq;

        RequestBody req_app_no = RequestBody.create(MediaType.parse("multipart/form-data"), appNumber);

        RequestBody req_msg_sq = RequestBody.create(MediaType.parse("multipart/form-data"), msgSq);

        Call<ReceiveData> callRes = fcService.deleteNotiTypeList(req_app_no, req_msg_sq);
        callRes.enqueue(new Callback<ReceiveData>() {
            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtils.PrintLogInfo("deleteItem error:" + t.getMessage());
                // A row still in the list (the delete failed or was refused) is shown again.
                if (items.contains(entry)) mAdapter.notifyItemChanged(items.indexOf(entry));
            }

            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty())
                    AppUtils.setCookieDataFromApi(NoticeReceiveList.this, response.headers().values("Set-Cookie"));

                if(response.body() != null) {
                    ReceiveData data = response.body();

                    int index = items.indexOf(entry);
                    if ("Y".equals(data.getResult()) && index >= 0) {
                        items.remove(index);
                        mAdapter.notifyItemRemoved(index);
                    }
                }
                // A row still in the list (the delete failed or was refused) is shown again.
                if (items.contains(entry)) mAdapter.notifyItemChanged(items.indexOf(entry));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed detail screen is handled: NoticeDetailActivity sets RESULT_OK only from
        // its dialog, and 100 is the code used when starting it. The path is passed on under the
        // key "link" and this screen closes too, so one confirmation reaches this activity's
        // caller.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 100) {
                // data is not null here, because the detail screen attaches an intent to its only
                // RESULT_OK.
                String msgPath = data.getStringExtra("msg_path");

                Intent returnIntent = new Intent();
                returnIntent.putExtra("link",msgPath);
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_receive);
        getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_bgcolor));

        contentView = findViewById(android.R.id.content);

        Intent intent = getIntent();

        // title is null when the extra is absent; setControl replaces only an empty string with
        // the default title.
        title = intent.getStringExtra("noti_title");
        notiType = intent.getIntExtra("noti_type", 1);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // The toolbar's own title is cleared, because setControl shows the title in the tvTitle
        // view instead.
        ab.setTitle(null);

        resultLayout = findViewById(R.id.layerResult);
        recyclerLayout = findViewById(R.id.layerRecyclerView);

        // Order matters: both read callbacks use mAdapter, resultLayout and recyclerLayout, so the
        // views and adapter must be set up before the first page is requested.
        setControl();

        setRecyclerView();

        if(notiType == 1) {
            readData(1);
        } else {
            readNotiTypeData(1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;

        // Adds the refresh item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both branches fall through to the superclass call, whose result is returned.
        if(item.getItemId() == android.R.id.home) {
            finish();
        } else if(item.getItemId() == R.id.refresh) {
            // Clearing first makes page 1 replace the list instead of being appended. The adapter
            // is told at once, so it never shows rows that are gone.
            items.clear();
            mAdapter.notifyDataSetChanged();

            if(notiType == 1) {
                readData(1);
            } else {
                readNotiTypeData(1);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests one page of notices for this app and device, fixed at 20 per page. Example: page 3
     * sends cnt "20" and page "3". Nothing is cleared here, so a caller that wants a fresh first
     * page must clear items first.
     */
    public void readData(final int page) {
        ServiceAPI service = new ApiClientFactory(this).createService(ServiceAPI.class);

        DeviceIdentifier devIdentifier = new DeviceIdentifier(this);

        String appNumber = getString(R.string.app_number);

        String nowPage = String.valueOf(page);

        RequestBody req_app_no = RequestBody.create(MediaType.parse("multipart/form-data"), appNumber);
        RequestBody req_uid = RequestBody.create(MediaType.parse("multipart/form-data"),devIdentifier.getDeviceUuid().toString());
        RequestBody req_cnt = RequestBody.create(MediaType.parse("multipart/form-data"), "20");
        RequestBody req_page = RequestBody.create(MediaType.parse("multipart/form-data"), nowPage);

        Call<ReceiveNoticeData> callRes = service.getNoticeList(req_app_no, req_uid, req_cnt, req_page);
        callRes.enqueue(new Callback<ReceiveNoticeData>() {
            @Override
            public void onFailure(Call<ReceiveNoticeData> call, Throwable t) {
                // A failure only writes a log line; the list and layouts stay as they were.
                AppUtils.PrintLogInfo("readPushList error:" + t.getMessage());
            }

            @Override
            public void onResponse(Call<ReceiveNoticeData> call, Response<ReceiveNoticeData> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty())
                    AppUtils.setCookieDataFromApi(NoticeReceiveList.this, response.headers().values("Set-Cookie"));

                if(response.body() != null) {
                    noticeData = response.body();

                    // Rows are added only when the body exists, its result is "Y", and the array
                    // is present.
                    if("Y".equals(noticeData.getResult())) {

                        if(noticeData != null) {
                            if(noticeData.getArrNoticeData() != null) {
                                for (int i = 0; i < noticeData.getArrNoticeData().length; i++) {
                                    NoticeEntry item = new NoticeEntry();
                                    item.title = noticeData.getArrNoticeData()[i].getTitle();
                                    item.newDate = noticeData.getArrNoticeData()[i].getNewDate();

                                    // Image rule: an empty value gives null; a value starting with
                                    // http is used as is; any other value gets the server URL put
                                    // in front. Example: "/img/a.png" becomes the server URL
                                    // followed by "/img/a.png".
                                    if(!"".equals(noticeData.getArrNoticeData()[i].getMsgImage())) {
                                        if(noticeData.getArrNoticeData()[i].getMsgImage().startsWith("http")) {
                                            item.image = noticeData.getArrNoticeData()[i].getMsgImage();
                                        } else {
                                            item.image = AppUtils.getServerUrl(NoticeReceiveList.this) + noticeData.getArrNoticeData()[i].getMsgImage();
                                        }
                                    } else {
                                        item.image = null;
                                    }

                                    item.contents = noticeData.getArrNoticeData()[i].getContents();
                                    item.msgPath = noticeData.getArrNoticeData()[i].getMsgPath();
                                    // msgSq is kept as text, and deleteItem and deleteNotiTypeItem
                                    // send it back as the delete key.
                                    item.msgSq = String.valueOf(noticeData.getArrNoticeData()[i].getMsgSq());

                                    items.add(item);
                                }

                                // Redraws the whole list rather than only the appended range. An
                                // empty array still hides the result layout and shows the list.
                                mAdapter.notifyDataSetChanged();

                                resultLayout.setVisibility(View.GONE);

                                recyclerLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Same as readData except for the endpoint, the array read from the reply, and a fifth part,
     * noti_type, which sends the current notiType in decimal. Rows are built with the same image
     * and key rules.
     */
    public void readNotiTypeData(final int page) {
        ServiceAPI service = new ApiClientFactory(this).createService(ServiceAPI.class);

        DeviceIdentifier devIdentifier = new DeviceIdentifier(this);

        String appNumber = getString(R.string.app_number);

        String nowPage = String.valueOf(page);

        RequestBody req_app_no = RequestBody.create(MediaType.parse("multipart/form-data"), appNumber);
        RequestBody req_uid = RequestBody.create(MediaType.parse("multipart/form-data"),devIdentifier.getDeviceUuid().toString());
        RequestBody req_cnt = RequestBody.create(MediaType.parse("multipart/form-data"), "20");
        RequestBody req_page = RequestBody.create(MediaType.parse("multipart/form-data"), nowPage);
        RequestBody req_noti_type = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(notiType));

        Call<ReceiveNotiTypeData> callRes = service.getNotiTypeList(req_app_no, req_uid, req_cnt, req_page, req_noti_type);
        callRes.enqueue(new Callback<ReceiveNotiTypeData>() {
            @Override
            public void onFailure(Call<ReceiveNotiTypeData> call, Throwable t) {
                AppUtils.PrintLogInfo("readPushList error:" + t.getMessage());
            }

            @Override
            public void onResponse(Call<ReceiveNotiTypeData> call, Response<ReceiveNotiTypeData> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty())
                    AppUtils.setCookieDataFromApi(NoticeReceiveList.this, response.headers().values("Set-Cookie"));

                if(response.body() != null) {
                    notiTypeData = response.body();

                    if("Y".equals(notiTypeData.getResult())) {

                        if(notiTypeData != null) {
                            if(notiTypeData.getArrNotiTypeData() != null) {
                                for (int i = 0; i < notiTypeData.getArrNotiTypeData().length; i++) {
                                    NoticeEntry item = new NoticeEntry();
                                    item.title = notiTypeData.getArrNotiTypeData()[i].getTitle();
                                    item.newDate = notiTypeData.getArrNotiTypeData()[i].getNewDate();

                                    if(!"".equals(notiTypeData.getArrNotiTypeData()[i].getMsgImage())) {
                                        if(notiTypeData.getArrNotiTypeData()[i].getMsgImage().startsWith("http")) {
                                            item.image = notiTypeData.getArrNotiTypeData()[i].getMsgImage();
                                        } else {
                                            item.image = AppUtils.getServerUrl(NoticeReceiveList.this) + notiTypeData.getArrNotiTypeData()[i].getMsgImage();
                                        }
                                    } else {
                                        item.image = null;
                                    }

                                    item.contents = notiTypeData.getArrNotiTypeData()[i].getContents();
                                    item.msgPath = notiTypeData.getArrNotiTypeData()[i].getMsgPath();
                                    item.msgSq = String.valueOf(notiTypeData.getArrNotiTypeData()[i].getMsgSq());

                                    items.add(item);
                                }

                                mAdapter.notifyDataSetChanged();

                                resultLayout.setVisibility(View.GONE);

                                recyclerLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the dialog helper and the custom title bar. Both ibPrev and lyt_back close the
     * screen: ibPrev by calling finish, and lyt_back through onBackPressed.
     */
    public void setControl() {
        dialogHelper = new AlertHelper(this);

        ImageButton ibPrev = findViewById(R.id.ibPrev);
        ibPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView iv = findViewById(R.id.ivTitle);
        iv.setImageResource(R.mipmap.ic_launcher);
        iv.setVisibility(View.GONE);

        TextView tv = findViewById(R.id.tvTitle);

        // Only an empty title falls back to the notice_title2 string.
        if("".equals(title)) {
            tv.setText(getString(R.string.notice_title2));
        } else {
            tv.setText(title);
        }

        findViewById(R.id.lyt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoticeReceiveList.this.onBackPressed();
            }
        });

        Drawable back_arrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        // The back arrow and the title text share the action bar text color.
        back_arrow.setTint(getResources().getColor(R.color.action_bar_textcolor));
        ibPrev.setBackground(back_arrow);

        tv.setTextColor(getResources().getColor(R.color.action_bar_textcolor));
    }

    /**
     * Sets up the list: a linear layout manager, the endless scroll listener that asks for further
     * pages, the adapter over items, tap handling and swipe deletion.
     */
    public void setRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(linearLayoutManager);

        endlessScrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Further pages come from the same endpoint as the first page, chosen by notiType.
                if(notiType == 1) {
                    readData(page);
                } else {
                    readNotiTypeData(page);
                }
            }
        };

        recyclerView.addOnScrollListener(endlessScrollListener);
        recyclerView.setHasFixedSize(false);

        // The adapter is given the items list that every read and delete changes, and each of
        // those changes is followed by a notify call.
        mAdapter = new NoticeListAdapter(this,items,1);

        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new NoticeListAdapter.NoticeItemClickListener() {
            @Override
            public void onItemClick(View view, NoticeEntry obj, int position) {
                // The extras use the keys NoticeDetailActivity reads. The image is either a full
                // address or null, as set by the read rules.
                NoticeEntry item = items.get(position);

                if(item != null) {
                    Intent intent = new Intent(NoticeReceiveList.this, NoticeDetailActivity.class);

                    intent.putExtra("title", item.title);
                    intent.putExtra("new_date", item.newDate);
                    intent.putExtra("msg_image", item.image);
                    intent.putExtra("contents", item.contents);
                    intent.putExtra("msg_path", item.msgPath);

                    // Request code 100 is the one onActivityResult checks.
                    startActivityForResult(intent, 100);
                }
            }
        });

        // Swiping an item left or right deletes it
        ItemTouchHelper swipeHelper = new ItemTouchHelper(swipeCallback);
        swipeHelper.attachToRecyclerView(recyclerView);
    }
}
