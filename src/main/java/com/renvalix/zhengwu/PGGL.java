/*
 * Shows a paged list of task records fetched from a web service, filtered by two spinners: the
 * task side (received or published) and its state (unfinished or finished). Each load calls
 * commbase.GetWebServiceDate on a new thread and posts the reply string to a Handler built on the
 * main thread, which parses the XML rows into list and refreshes the SimpleAdapter. tid is the
 * paging cursor: a reset sets it to "0" and clears list, and each parsed row advances it, so the
 * footer button asks for the rows after the last one shown. While a request runs, the spinners and
 * footer are disabled, and the matching handler turns them back on. Long-pressing a row offers a
 * self-evaluation dialog for received tasks, or edit and delete for published ones, each again as
 * a thread-and-handler pair.
 */
package com.renvalix.zhengwu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.MyItem;
import com.model.commbase;
import com.renvalix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Registered with ActivityStackControlUtil in onCreate and removed in onDestroy, so each instance
 * is added exactly once and taken out when destroyed.
 */
public class PGGL extends Activity {

    ImageButton xinzButton = null;
    ListView myListView = null;
    ProgressBar myproBar = null;
    /**
     * Backing rows for listAdapter; each map's keys match the from-keys of the SimpleAdapter and
     * hold one record's id, evaluation, title, content and time range. It is read and changed only
     * from main-thread code: lifecycle methods, listeners and the handlers.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    SimpleAdapter listAdapter = null;
    /**
     * Paging cursor sent as the tid parameter: "0" after a reset, otherwise the TID_INT of the
     * last row parsed by myHandler.
     */
    String tid = "0";
    Button buttonFooter = null;
    Spinner sptype = null, spstate = null;
    List<MyItem> pgtype = null;
    List<MyItem> pgstate = null;
    /**
     * Filter values sent as peopletype and taskstate, "0" or "1" from the MyItem lists built in
     * onCreate; they are re-read only on a reset, so the footer's next page keeps the filter of
     * the first page.
     */
    String typevalue = "", statevalue = "";

    /**
     * Builds the views and spinners before starting the first load, because the load thread reads
     * typevalue, statevalue and tid as they stand when it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.add(this);
        // The no-title feature has to be requested before setContentView, or the platform rejects
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.pggl);

        this.xinzButton = (ImageButton) this.findViewById(R.id.pggl_but_newbut);
        this.xinzButton.setOnClickListener(new xinzButtonlisteren());
        this.xinzButton.setAdjustViewBounds(true);
        this.xinzButton.setPadding(0, 0, 0, 0);
        this.xinzButton.getBackground().setAlpha(0);
        this.xinzButton.setBackgroundResource(R.drawable.addnew);
        // Swaps the drawable to show a pressed look; returning false leaves the event unconsumed,
        // so the click listener on the same button still fires.
        this.xinzButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.addnewdown);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.addnew);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundResource(R.drawable.addnew);
                }
                return false;
            }
        });

        this.sptype = (Spinner) this.findViewById(R.id.pggl_spinner_type);
        this.pgtype = new ArrayList<MyItem>();
        // The value "0" or "1" is sent as peopletype; "0" also makes xialagaibianlistener pick the
        // self-evaluation context menu.
        MyItem myitem1 = new MyItem("接受的任务", "0");
        MyItem myitem2 = new MyItem("发布的任务", "1");
        this.pgtype.add(myitem1);
        this.pgtype.add(myitem2);

        ArrayAdapter<MyItem> typeadapter = new ArrayAdapter<MyItem>(this, android.R.layout.simple_spinner_item, pgtype);
        this.sptype.setAdapter(typeadapter);
        // A freshly set adapter selects its first item, so the first load asks for type "0", which
        // matches the context menu installed below.
        this.typevalue = ((MyItem) this.sptype.getSelectedItem()).getValue();
        this.sptype.setSelection(0, false);
        this.sptype.setOnItemSelectedListener(new xialagaibianlistener());

        this.spstate = (Spinner) this.findViewById(R.id.pggl_spinner_state);
        this.pgstate = new ArrayList<MyItem>();
        // These values are sent as taskstate.
        MyItem myitemstate1 = new MyItem("未完成", "0");
        MyItem myitemstate2 = new MyItem("已完成", "1");
        this.pgstate.add(myitemstate1);
        this.pgstate.add(myitemstate2);

        ArrayAdapter<MyItem> stateadapter = new ArrayAdapter<MyItem>(this, android.R.layout.simple_spinner_item, pgstate);
        this.spstate.setAdapter(stateadapter);
        this.statevalue = ((MyItem) this.spstate.getSelectedItem()).getValue();
        this.spstate.setSelection(0, false);
        this.spstate.setOnItemSelectedListener(new xialagaibianlistener());

        this.myListView = (ListView) this.findViewById(R.id.pggl_list_pggl);
        // Starts with the self-evaluation menu to match the initial type "0"; xialagaibianlistener
        // swaps it whenever the type changes.
        this.myListView.setOnCreateContextMenuListener(new listviewlongoncliclisterenr());
        this.myproBar = (ProgressBar) this.findViewById(R.id.pggl_pro_bar);
        // The footer is added before myHandler first calls setAdapter; it sits after the data
        // rows, so a row's list position equals its index in list.
        this.buttonFooter = new Button(PGGL.this);
        this.buttonFooter.setText("加载更多数据");
        this.buttonFooter.setBackgroundColor(getResources().getColor(android.R.color.white));
        this.buttonFooter.setOnClickListener(new andmorlistener());
        this.myListView.addFooterView(buttonFooter);
        // The same busy state is used by every load: controls stay off until myHandler turns them
        // on, so a second load cannot start and race the first on tid and list.
        this.myproBar.setVisibility(View.VISIBLE);
        this.spstate.setEnabled(false);
        this.sptype.setEnabled(false);
        this.buttonFooter.setEnabled(false);
        // First page: tid is "0" and list is empty, so myHandler will build a new adapter.
        Thread myThread = new Thread(myRunnable);
        myThread.start();

    }

    /**
     * Stores the pressed row's position and id in fields, because the runnables and delHandler
     * read them after this method has returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean haha = false;
        if (this.typevalue == "0") {
            AdapterContextMenuInfo muinfo = (AdapterContextMenuInfo) item.getMenuInfo();
            // muinfo.position indexes list directly because the footer comes after all data rows.
            this.selectedPosition = muinfo.position;
            HashMap<String, String> row = this.list.get(this.selectedPosition);
            this.idString = row.get("pggl_list_txt_id");
            this.pjtextString = row.get("pggl_list_txt_pj");

            AlertDialog.Builder builder = new AlertDialog.Builder(PGGL.this);
            builder.setTitle("自我评价");
            builder.setIcon(R.drawable.ic_tab_artists_grey);
            // Inflated with a null parent since the dialog supplies one; the edit box is
            // pre-filled with the row's current evaluation.
            LinearLayout numaddForm = (LinearLayout) getLayoutInflater().inflate(R.layout.dialogeidtview, null);
            EditText edit = (EditText) numaddForm.findViewById(R.id.digeditview);
            edit.setText(PGGL.this.pjtextString);
            builder.setView(numaddForm);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditText edit = (EditText) numaddForm.findViewById(R.id.digeditview);
                    // The edited text goes into pjtextString before the thread starts, because
                    // pjRunnable reads it from that field.
                    PGGL.this.pjtextString = edit.getText().toString();
                    Thread pjThread = new Thread(PGGL.this.pjRunnable);
                    pjThread.start();
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();

            haha = super.onContextItemSelected(item);
        } else {
            AdapterContextMenuInfo muinfo = (AdapterContextMenuInfo) item.getMenuInfo();
            this.selectedPosition = muinfo.position;
            this.idString = this.list.get(this.selectedPosition).get("pggl_list_txt_id");

            // Item ids 1 and 2 are the ones added by listviewupordel.
            switch (item.getItemId()) {
                case 1:
                    // Opens the editor for this row's id; coming back triggers onRestart, which
                    // reloads from the first page.
                    Intent intent = new Intent();
                    intent.setClass(PGGL.this, PGGLEdit.class);
                    intent.putExtra("id", PGGL.this.idString);
                    PGGL.this.startActivity(intent);
                    break;
                case 2:
                    // The footer and the pickers stay disabled until delHandler re-enables them, so
                    // the list is not reloaded under the recorded position.
                    PGGL.this.myproBar.setVisibility(View.VISIBLE);
                    PGGL.this.buttonFooter.setEnabled(false);
                    PGGL.this.spstate.setEnabled(false);
                    PGGL.this.sptype.setEnabled(false);
                    Thread delThread = new Thread(PGGL.this.delRunnable);
                    delThread.start();
                    break;
            }
            haha = super.onContextItemSelected(item);
        }
        return haha;
    }

    /**
     * Runs whenever the activity comes back to the front, for example after PGGLEdit, and reloads
     * from the first page with the spinners' current values so that changes made elsewhere appear.
     * Clearing list and notifying empties the view at once, and because list is empty, myHandler
     * builds a fresh adapter.
     */
    @Override
    protected void onRestart() {
        this.tid = "0";
        this.typevalue = ((MyItem) this.sptype.getSelectedItem()).getValue();
        this.statevalue = ((MyItem) this.spstate.getSelectedItem()).getValue();
        this.list.clear();
        if (this.listAdapter != null) {
            this.listAdapter.notifyDataSetChanged();
        }
        this.myproBar.setVisibility(View.VISIBLE);
        this.spstate.setEnabled(false);
        this.sptype.setEnabled(false);
        this.buttonFooter.setEnabled(false);
        Thread myThread = new Thread(myRunnable);
        myThread.start();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackControlUtil.remove(this);
    }

    class addbutlistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            PGGL.this.tid = "0";
            PGGL.this.typevalue = ((MyItem) PGGL.this.sptype.getSelectedItem()).getValue();
            PGGL.this.statevalue = ((MyItem) PGGL.this.spstate.getSelectedItem()).getValue();
            PGGL.this.list.clear();
            if (PGGL.this.listAdapter != null) {
                PGGL.this.listAdapter.notifyDataSetChanged();
            }
            if (PGGL.this.typevalue.equals("0")) {
                PGGL.this.myListView.setOnCreateContextMenuListener(new listviewlongoncliclisterenr());
            } else {
                PGGL.this.myListView.setOnCreateContextMenuListener(new listviewupordel());
            }
            PGGL.this.myproBar.setVisibility(View.VISIBLE);
            PGGL.this.spstate.setEnabled(false);
            PGGL.this.sptype.setEnabled(false);
            PGGL.this.buttonFooter.setEnabled(false);
            Thread myThread = new Thread(PGGL.this.myRunnable);
            myThread.start();
        }

    }

    /**
     * Loads the next page: tid, the filter values and list are kept, so myHandler takes its append
     * path and only notifies the existing adapter.
     */
    class andmorlistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            PGGL.this.myproBar.setVisibility(View.VISIBLE);
            PGGL.this.spstate.setEnabled(false);
            PGGL.this.sptype.setEnabled(false);
            PGGL.this.buttonFooter.setEnabled(false);
            Thread myThread = new Thread(PGGL.this.myRunnable);
            myThread.start();
        }

    }

    /**
     * Shared by both spinners: any change resets tid and list, re-reads both filters and installs
     * the context menu that fits the type before reloading.
     */
    class xialagaibianlistener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            PGGL.this.tid = "0";
            PGGL.this.typevalue = ((MyItem) PGGL.this.sptype.getSelectedItem()).getValue();
            PGGL.this.statevalue = ((MyItem) PGGL.this.spstate.getSelectedItem()).getValue();
            PGGL.this.list.clear();
            if (PGGL.this.listAdapter != null) {
                PGGL.this.listAdapter.notifyDataSetChanged();
            }
            if (PGGL.this.typevalue.equals("0")) {
                PGGL.this.myListView.setOnCreateContextMenuListener(new listviewlongoncliclisterenr());
            } else {
                PGGL.this.myListView.setOnCreateContextMenuListener(new listviewupordel());
            }
            PGGL.this.myproBar.setVisibility(View.VISIBLE);
            PGGL.this.spstate.setEnabled(false);
            PGGL.this.sptype.setEnabled(false);
            PGGL.this.buttonFooter.setEnabled(false);
            Thread myThread = new Thread(PGGL.this.myRunnable);
            myThread.start();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * Opens the editor with an empty id, unlike the edit menu item, which passes a row id.
     */
    class xinzButtonlisteren implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(PGGL.this, PGGLEdit.class);
            intent.putExtra("id", "");
            PGGL.this.startActivity(intent);
        }

    }

    class listviewlongoncliclisterenr implements View.OnCreateContextMenuListener {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
            // Group 1, item id 0; it is the only entry for received tasks.
            menu.add(1, 0, 0, "自我评价");
        }

    }

    class listviewupordel implements View.OnCreateContextMenuListener {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
            // Ids 1 and 2 are the cases handled in onContextItemSelected; the order values keep
            // edit above delete.
            menu.add(2, 1, 1, "编辑");
            menu.add(2, 2, 2, "删除");
        }

    }

    Runnable myRunnable = new Runnable() {

        @Override
        public void run() {
            // loads the next page of 5 records after the last loaded tid
            List<String> para = new ArrayList<String>();
            // para and val are parallel lists: the name at each index goes with the value at the
            // same index, so they must be kept in step.
            para.add("empid");
            para.add("peopletype");
            para.add("taskstate");
            para.add("tid");
            para.add("nums");
            List<String> val = new ArrayList<String>();
            val.add(commbase.empid);
            val.add(PGGL.this.typevalue);
            val.add(PGGL.this.statevalue);
            val.add(PGGL.this.tid);
            val.add("5");
            // This is a blocking network call, which is why it runs off the main thread; the reply
            // string, XML or a status such as error or nodata, is passed on unchanged.
            String mresult = commbase.GetWebServiceDate("http://service.example/", "Getpaigongxx", para, val,
                    "http://" + commbase.jiekouipString + "/shouji/SJService.asmx");
            // Only the string crosses threads, in the Bundle; all changes to views and list wait
            // for myHandler.
            Message msg = PGGL.this.myHandler.obtainMessage();
            Bundle mbundle = new Bundle();
            mbundle.putString("xml", mresult);
            msg.setData(mbundle);
            PGGL.this.myHandler.sendMessage(msg);
        }

    };

    /**
     * Created while the activity is being constructed on the main thread, so it uses that thread's
     * Looper and can touch views.
     */
    Handler myHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            String xml = msg.getData().getString("xml");
            // Controls come back on for every reply, success or failure, so the screen never stays
            // locked.
            PGGL.this.myproBar.setVisibility(View.GONE);
            PGGL.this.spstate.setEnabled(true);
            PGGL.this.sptype.setEnabled(true);
            PGGL.this.buttonFooter.setEnabled(true);
            String rowId = "0";
            String evaluate = "";
            String title = "";
            String content = "";
            String timeRange = "";
            // An empty list means the reply is the first page after a reset, so it gets a new
            // adapter; otherwise the rows are appended and the existing adapter is notified.
            if (PGGL.this.list.size() == 0) {
                if (xml.equals("error")) {
                    Toast.makeText(PGGL.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
                } else if (xml.equals("nodata")) {
                    Toast.makeText(PGGL.this, "暂无数据！", Toast.LENGTH_SHORT).show();
                    // An older adapter may still show rows that were cleared; notifying it empties
                    // what is visible.
                    if (PGGL.this.myListView.getCount() > 0) {
                        PGGL.this.listAdapter.notifyDataSetChanged();
                    }
                } else {
                    try {
                        Document mdocument = DocumentHelper.parseText(xml);
                        Element root = mdocument.getRootElement();
                        // Each child of the root is one record; elementTextTrim trims the child's
                        // text and gives null when the child is absent.
                        Iterator ele = root.elementIterator();
                        while (ele.hasNext()) {
                            Element e = (Element) ele.next();
                            rowId = e.elementTextTrim("ID_NVARCHAR");
                            evaluate = e.elementTextTrim("RECEIVEEVALUATE");
                            title = e.elementTextTrim("TASKTITLE_NVARCHAR");
                            content = e.elementTextTrim("TASKCONTENT_NVARCHAR");
                            timeRange = "开始时间:" + e.elementTextTrim("TASKBEGINTIME_DATETIME") + " 结束时间："
                                    + e.elementTextTrim("TASKENDTIME_DATETIME");
                            // Overwritten on each row, so tid ends as the last row's value: rows
                            // with TID_INT 41 and then 37 leave "37" for the next request.
                            PGGL.this.tid = e.elementTextTrim("TID_INT");
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("pggl_list_txt_id", rowId);
                            map.put("pggl_list_txt_pj", evaluate);
                            map.put("pggl_list_txt_titname", title);
                            map.put("pggl_list_txt_countnum", content);
                            map.put("pggl_list_txt_down", timeRange);
                            PGGL.this.list.add(map);
                        }
                        // The adapter wraps this same list object, so later pages only need to add
                        // to list and call notifyDataSetChanged.
                        PGGL.this.listAdapter = new SimpleAdapter(PGGL.this, PGGL.this.list, R.layout.pggl_list, new String[] { "pggl_list_txt_id",
                                "pggl_list_txt_pj", "pggl_list_txt_titname", "pggl_list_txt_countnum", "pggl_list_txt_down" }, new int[] {
                                R.id.pggl_list_txt_id, R.id.pggl_list_txt_pj, R.id.pggl_list_txt_titname, R.id.pggl_list_txt_countnum,
                                R.id.pggl_list_txt_down });
                        PGGL.this.myListView.setAdapter(PGGL.this.listAdapter);
                    } catch (Exception e) {
                        Toast.makeText(PGGL.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (xml.equals("error")) {
                    Toast.makeText(PGGL.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
                } else if (xml.equals("nodata")) {
                    // In the append branch, nodata means paging has run out, so the message
                    // differs from the first-page case.
                    Toast.makeText(PGGL.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Document mdocument = DocumentHelper.parseText(xml);
                        Element root = mdocument.getRootElement();
                        Iterator ele = root.elementIterator();
                        while (ele.hasNext()) {
                            Element e = (Element) ele.next();
                            rowId = e.elementTextTrim("ID_NVARCHAR");
                            evaluate = e.elementTextTrim("RECEIVEEVALUATE");
                            title = e.elementTextTrim("TASKTITLE_NVARCHAR");
                            content = e.elementTextTrim("TASKCONTENT_NVARCHAR");
                            timeRange = "开始时间:" + e.elementTextTrim("TASKBEGINTIME_DATETIME") + " 结束时间："
                                    + e.elementTextTrim("TASKENDTIME_DATETIME");
                            PGGL.this.tid = e.elementTextTrim("TID_INT");
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("pggl_list_txt_id", rowId);
                            map.put("pggl_list_txt_pj", evaluate);
                            map.put("pggl_list_txt_titname", title);
                            map.put("pggl_list_txt_countnum", content);
                            map.put("pggl_list_txt_down", timeRange);
                            PGGL.this.list.add(map);
                        }
                        PGGL.this.listAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Toast.makeText(PGGL.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            return false;
        }
    });

    /**
     * The row chosen from the context menu and the evaluation text; both are set on the main
     * thread before delRunnable or pjRunnable starts.
     */
    String idString = "", pjtextString = "";
    /**
     * The list index of that row; delHandler removes the row at this index.
     */
    int selectedPosition = 0;

    /**
     * Asks the service to delete the record idString and hands the reply to delHandler.
     */
    Runnable delRunnable = new Runnable() {

        @Override
        public void run() {
            List<String> para = new ArrayList<String>();
            para.add("id");
            List<String> val = new ArrayList<String>();
            val.add(PGGL.this.idString);
            String result = commbase.GetWebServiceDate("http://service.example/", "delpaigongbyid", para, val,
                    "http://" + commbase.jiekouipString + "/shouji/SJService.asmx");
            Message msg = PGGL.this.delHandler.obtainMessage();
            Bundle mbundle = new Bundle();
            mbundle.putString("xml", result);
            msg.setData(mbundle);
            PGGL.this.delHandler.sendMessage(msg);
        }

    };
    Handler delHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            String xml = msg.getData().getString("xml");
            PGGL.this.myproBar.setVisibility(View.GONE);
            PGGL.this.buttonFooter.setEnabled(true);
            PGGL.this.spstate.setEnabled(true);
            PGGL.this.sptype.setEnabled(true);
            // Only "ok" removes the row at selectedPosition; any other reply, a timeout included,
            // leaves list unchanged.
            if (xml.equals("ok")) {
                PGGL.this.list.remove(PGGL.this.selectedPosition);
                PGGL.this.listAdapter.notifyDataSetChanged();
                Toast.makeText(PGGL.this, "删除成功！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PGGL.this, "删除失败！", Toast.LENGTH_SHORT).show();
            }
            return false;
        }

    });
    /**
     * Sends the evaluation text for record idString and hands the reply to pjHandler.
     */
    Runnable pjRunnable = new Runnable() {

        @Override
        public void run() {
            List<String> para = new ArrayList<String>();
            para.add("id");
            para.add("pjtext");
            List<String> val = new ArrayList<String>();
            val.add(PGGL.this.idString);
            val.add(PGGL.this.pjtextString);
            String result = commbase.GetWebServiceDate("http://service.example/", "setpaigongzp", para, val,
                    "http://" + commbase.jiekouipString + "/shouji/SJService.asmx");
            Message msg = PGGL.this.pjHandler.obtainMessage();
            Bundle mbundle = new Bundle();
            mbundle.putString("xml", result);
            // The id and text sent travel in the message, so pjHandler applies exactly those
            // values even if the fields change before it runs.
            mbundle.putString("id", val.get(0));
            mbundle.putString("pjtext", val.get(1));
            msg.setData(mbundle);
            PGGL.this.pjHandler.sendMessage(msg);
        }

    };
    Handler pjHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            String xml = msg.getData().getString("xml");
            // "ok" updates the row, "nook" means the service refused, and any other reply is
            // reported as a connection failure.
            if (xml.equals("ok")) {
                // The row is the one with the id that was sent: the list or the chosen row may
                // have changed while the request ran.
                for (int pos = 0; pos < PGGL.this.list.size(); pos++) {
                    HashMap<String, String> row = PGGL.this.list.get(pos);
                    if (row.get("pggl_list_txt_id").equals(msg.getData().getString("id"))) {
                        row.remove("pggl_list_txt_pj");
                        row.put("pggl_list_txt_pj", msg.getData().getString("pjtext"));
                        // Removing and re-inserting at pos keeps the row order; the loop does not
                        // stop, so every row with that id is updated.
                        PGGL.this.list.remove(pos);
                        PGGL.this.list.add(pos, row);
                    }
                }
                PGGL.this.listAdapter.notifyDataSetChanged();
                Toast.makeText(PGGL.this, "评价成功", Toast.LENGTH_SHORT).show();
            } else if (xml.equals("nook")) {
                Toast.makeText(PGGL.this, "评价失败，请稍后重试", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PGGL.this, "连接超时，请稍后重试", Toast.LENGTH_SHORT).show();
            }
            return false;
        }

    });
}
