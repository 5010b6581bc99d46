/*
 * Shows the user's notes in a two-part list (a header row of columns over the data rows) and sends
 * taps on to editing, viewing, unlocking, creating or importing notes. onCreate reads the edit and
 * approve flags from the launching intent and builds one column list that both the header adapter
 * and the data adapter use. It then calls Retrieve to fill the list from "vw_note". The tap and
 * long-tap handlers re-read the single tapped note from the database before choosing a screen.
 * Child screens report back through onActivityResult, which uses m_iCurRow from the last tap to
 * find the row to refresh, delete or unlock.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;

/*
AdapterView
  <- AbsListView (android.widget)
    <- GridView (android.widget)
    <- ListView (android.widget)
 */

public class Note extends Activity {
    /**
     * Set by both item listeners and read in onActivityResult to find the row that a returned
     * edit, delete or unlock applies to; stays 0 until a row is tapped.
     */
    private int m_iCurRow = 0;    //当前选中的行
    /**
     * Filled in onCreate and handed both to the header ColumnAdapter and, through Retrieve, to the
     * data adapter, so header captions and data cells use the same column order.
     */
    private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
    /**
     * Created with a null context because field initializers run before onCreate; onCreate assigns
     * m_context before the adapter is attached or queried.
     */
    private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
    private ListView m_listViewOfColumn, m_listViewOfData;
    /**
     * Copied from the launching intent; m_blCanEdit gates the new-note and import buttons, and
     * both flags are forwarded to child screens.
     */
    boolean m_blCanEdit = false;
    boolean m_blCanApprove = false;

    /**
     * These four codes tell the child screens apart in onActivityResult and only need to differ
     * from each other.
     */
    private static final int REQUEST_CODE_NEW_NOTE = 0xCB38;
    private static final int REQUEST_CODE_MODI_NOTE = 0xCB39;
    private static final int REQUEST_CODE_UNSET_LOCK = 0xCB3A;
    private static final int REQUEST_CODE_IMPORT = 0xCB3B;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.note);
        Intent intent = getIntent();
        // Missing extras default to false, so creating and importing are refused unless the caller
        // grants edit.
        m_blCanEdit = intent.getBooleanExtra("edit", false);
        m_blCanApprove = intent.getBooleanExtra("approve", false);

        Calendar calendar = Calendar.getInstance();

        ImageButton btnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(onClickListener_OfGoBack);

        Button btnNewNote = (Button) findViewById(R.id.btnNewNote);
        btnNewNote.setOnClickListener(onClickListener_NewNote);

        Button btnImport = (Button) findViewById(R.id.btnImport);
        btnImport.setOnClickListener(onClickListener_Import);

        m_listViewOfColumn = (ListView) this.findViewById(R.id.listViewOfColumn);
        m_listViewOfData = (ListView) this.findViewById(R.id.listViewOfData);

        m_columnPropertyArr.clear();
        // Each entry pairs a header caption with a database column name, followed by width,
        // alignment and a numeric argument passed on to ColumnProperty; list order is display
        // order.
        m_columnPropertyArr.add(new ColumnProperty("单据ID","c_note_id",0, Gravity.CENTER,4));
        m_columnPropertyArr.add(new ColumnProperty("填写人","c_user_name",0, Gravity.LEFT,0));
        m_columnPropertyArr.add(new ColumnProperty("标题","c_title",200, Gravity.LEFT,0));
        m_columnPropertyArr.add(new ColumnProperty("日期","c_time_docu",80, Gravity.CENTER,22));
        m_columnPropertyArr.add(new ColumnProperty("只读","c_lock",40, Gravity.CENTER,19));
        m_columnPropertyArr.add(new ColumnProperty("分享","c_share",40, Gravity.CENTER,19));

        ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
        // The header adapter also receives the data adapter, so both are configured from the same
        // column list.
        adapterOfColumn.setColumnProperty(m_columnPropertyArr, m_adapterForListView);
        m_listViewOfColumn.setAdapter(adapterOfColumn);

        // The context must be set before the adapter is attached and before Retrieve queries
        // through it.
        m_adapterForListView.m_context=this;

        m_listViewOfData.setAdapter(m_adapterForListView);

        m_listViewOfData.setOnItemClickListener( onItemClickListener );
        m_listViewOfData.setOnItemLongClickListener( onItemLongClickListener );

        // The boolean result is ignored here; on failure Retrieve has already shown the error
        // toast and the list stays empty.
        Retrieve();

    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The selection is recorded both in the adapter and in m_iCurRow, because
            // onActivityResult later reads the field to find this row.
            m_adapterForListView.setCurRow(position);
            m_iCurRow = position;

            // The adapter's row id is used as the note id in the filter below, cast from long to
            // int.
            int iRcdId = (int) m_adapterForListView.getItemId(position);

            String strFilter1;
            int iRet1;
            // A separate adapter fetches just this one note, so the main list's data and settings
            // are left untouched by the lookup.
            ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
            columnPropertyArr1.add(new ColumnProperty("c_title", "c_title", 80, Gravity.LEFT, 0));
            columnPropertyArr1.add(new ColumnProperty("c_time_docu", "c_time_docu", 80, Gravity.CENTER, 14));
            columnPropertyArr1.add(new ColumnProperty("c_note_content","c_note_content",80, Gravity.LEFT,0));
            columnPropertyArr1.add(new ColumnProperty("c_lock","c_lock",80, Gravity.CENTER,4));
            columnPropertyArr1.add(new ColumnProperty("c_share","c_share",80, Gravity.CENTER,4));
            columnPropertyArr1.add(new ColumnProperty("c_user_id","c_user_id",80, Gravity.CENTER,4));
            String strReadFrom="vw_note";
            strFilter1 = "c_note_id = " + Integer.toString(iRcdId);

            DbAccessAdapter adapter1 = new DbAccessAdapter(Note.this);
            adapter1.setProperties(
                    "记事本",
                    strReadFrom,
                    "",
                    "c_note_id",
                    strFilter1,
                    "",
                    columnPropertyArr1,
                    0,
                    false,
                    false
            );
            // A return of 1 means success; any other value shows the error message the query left
            // in the adapter.
            iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
            if( iRet1!=1 ){
                Toast.makeText(Note.this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
            } else {
                // A count of 0 means the note was removed after the list was loaded.
                if( adapter1.getCount()>0 ){
                    String strTitle = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_title");
                    String strTimeDocu = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_time_docu");
                    String strLock = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_lock");
                    String strShare = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_share");
                    String strContent = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_note_content");
                    String strUserId = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_user_id");
                    // The author id arrives as text, is parsed as a double and truncated to int
                    // before it is compared with the logged-in user.
                    int iUserId = (int)MainActivity.StringToDouble(strUserId);

                    // The editor opens only when c_lock is exactly "0" and the current user wrote
                    // the note; a locked note or another user's note goes to the read-only
                    // ShowNote. For example, lock "1" on the user's own note still opens ShowNote.
                    // "lock" is sent as false because this branch has already established that the
                    // note is unlocked.
                    if( strLock.equals("0") && iUserId==MainActivity.m_lUserId ){
                        Intent intent=new Intent();
                        intent.setClass(Note.this,NoteEdit.class);
                        intent.putExtra("rcd_id", iRcdId);
                        intent.putExtra("title",strTitle);
                        intent.putExtra("share",strShare);
                        intent.putExtra("content",strContent);
                        intent.putExtra("lock",false);
                        intent.putExtra("edit",m_blCanEdit);
                        intent.putExtra("approve",m_blCanApprove);

                        startActivityForResult(intent, REQUEST_CODE_MODI_NOTE);
                    }else {
                        Intent intent=new Intent();
                        intent.putExtra("rcd_id", iRcdId);
                        intent.putExtra("title",strTitle);
                        intent.putExtra("content",strContent);
                        intent.setClass(Note.this,ShowNote.class);
                        // Started without a request code, so returning from the viewer does not
                        // refresh the row.
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(Note.this, "该记事本已经不存在!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Long tap re-reads the note the same way as a tap, but only acts when the note is locked: the
     * author is asked to confirm unlocking, and anyone else sees a refusal toast.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            m_adapterForListView.setCurRow(position);
            m_iCurRow = position;

            int iRcdId = (int) m_adapterForListView.getItemId(position);

            String strFilter1;
            int iRet1;
            ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
            columnPropertyArr1.add(new ColumnProperty("c_title", "c_title", 80, Gravity.LEFT, 0));
            columnPropertyArr1.add(new ColumnProperty("c_time_docu", "c_time_docu", 80, Gravity.CENTER, 14));
            columnPropertyArr1.add(new ColumnProperty("c_note_content","c_note_content",80, Gravity.LEFT,0));
            columnPropertyArr1.add(new ColumnProperty("c_lock","c_lock",80, Gravity.CENTER,4));
            columnPropertyArr1.add(new ColumnProperty("c_share","c_share",80, Gravity.CENTER,4));
            columnPropertyArr1.add(new ColumnProperty("c_user_id","c_user_id",80, Gravity.CENTER,4));
            String strReadFrom="vw_note";
            strFilter1="c_note_id = " + Integer.toString(iRcdId);

            DbAccessAdapter adapter1 = new DbAccessAdapter(Note.this);
            adapter1.setProperties(
                    "记事本",
                    strReadFrom,
                    "",
                    "c_note_id",
                    strFilter1,
                    "",
                    columnPropertyArr1,
                    0,
                    false,
                    false
            );
            iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
            if( iRet1!=1 ){
                Toast.makeText(Note.this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
            } else {
                if( adapter1.getCount()>0 ){
                    String strTitle = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_title");
                    String strTimeDocu = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_time_docu");
                    String strLock = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_lock");
                    String strShare = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_share");
                    String strContent = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_note_content");
                    String strUserId = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_user_id");
                    int iUserId = (int)MainActivity.StringToDouble(strUserId);
                    // Any value of c_lock other than "0" counts as locked.
                    boolean blLocked = (strLock.equals("0")== true ? false : true );

                    // For an unlocked note a long tap does nothing beyond the lookup.
                    if( blLocked ){
                        if( iUserId==MainActivity.m_lUserId ){
                            Intent intent=new Intent();
                            intent.setClass(Note.this,DialogYesNo.class);
                            String strMessage="确定要撤销此记事的只读状态?";
                            intent.putExtra("message",strMessage);
                            intent.putExtra("int_value",0);

                            // The user's answer comes back as REQUEST_CODE_UNSET_LOCK, whose
                            // branch clears c_lock for the row at m_iCurRow.
                            startActivityForResult(intent, REQUEST_CODE_UNSET_LOCK);
                        } else {
                            Toast.makeText(Note.this, "非填写用户不能撤销只读!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(Note.this, "该记事本已经不存在!", Toast.LENGTH_SHORT).show();
                }
            }
            // Returning true consumes the long tap, so the ordinary item click does not also fire.
            return true;
        }
    };

    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent();
            // The caller receives RESULT_CANCELED with an empty intent.
            Note.this.setResult(RESULT_CANCELED,intent);
            Note.this.finish();
        }
    };

    private View.OnClickListener onClickListener_NewNote = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Permission is checked before login; a user id of 0 is treated as not logged in.
            if( m_blCanEdit==false ){
                Toast.makeText(Note.this, "没有权限!", Toast.LENGTH_SHORT).show();
            } else if( MainActivity.m_lUserId==0 ){
                Toast.makeText(Note.this, "未登录!", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(Note.this, NewNote.class);
                intent.putExtra("edit", m_blCanEdit);

                startActivityForResult(intent, REQUEST_CODE_NEW_NOTE);
            }
        }
    };

    private View.OnClickListener onClickListener_Import = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if( m_blCanEdit==false ){
                Toast.makeText(Note.this, "没有权限!", Toast.LENGTH_SHORT).show();
            } else if( MainActivity.m_lUserId==0 ){
                Toast.makeText(Note.this, "未登录!", Toast.LENGTH_SHORT).show();
            } else {
                // Asks any app that can supply openable plain-text content, through a chooser
                // titled for file selection; the picked file returns as REQUEST_CODE_IMPORT.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("text/plain");
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                try {
                    startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_CODE_IMPORT);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(Note.this, "Please install a File Manager.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the new-note button and an import reach NewNote with this code, so any note saved
        // there ends up here. Only the new record is fetched by its returned id and added to the
        // list, rather than re-running Retrieve.
        if( requestCode==REQUEST_CODE_NEW_NOTE && resultCode==RESULT_OK ){
            Bundle bundle = data.getExtras();
            int iNewNoteId = bundle.getInt("new_id");
            int iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(m_adapterForListView, iNewNoteId);
            if( iRet!=1 ){
                Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            } else {
                //滚动到列表末尾,显示新记录
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        m_listViewOfData.setSelection(m_listViewOfData.getCount() - 1);
                    }
                }, 200);

            }
        }
        // This is a separate if, and the else-if chain below hangs off it, so the delete, unlock
        // and modify branches are tested whenever this import check does not match.
        if( requestCode==REQUEST_CODE_IMPORT && resultCode==RESULT_OK ){
            Uri uri = data.getData();
            // The content URI is turned into a file-system path because the file is read below
            // with FileInputStream.
            String path = FileUtils.getPath(this, uri);
            String strTitle, strContent;

            // Paths of 5 characters or fewer are skipped without a message; "/a.txt" has length 6,
            // passes, and gives the title "a".
            if( path.length()>5 ){
                String strSuffix = path.substring( path.length()-4 );
                if( !strSuffix.equals(".txt") ){
                    Toast.makeText(this, "请选择.txt文件!", Toast.LENGTH_SHORT).show();
                } else {
                    int iPosi = path.lastIndexOf("/");
                    if( iPosi>=0 ){
                        strTitle = path.substring(iPosi+1,path.length()-4);
                        Toast.makeText(this, strTitle, Toast.LENGTH_SHORT).show();

                        // A file named just ".txt" gives an empty title and is skipped without a
                        // message.
                        if( !strTitle.isEmpty() ){
                            //读文本文件
                            try {
                                File file = new File(path);
                                // The whole file is read into memory in 1024-byte chunks; the
                                // finally block closes the stream even when a read throws.
                                FileInputStream fis = new FileInputStream(file);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                byte[] buffer = new byte[1024];
                                int len = -1;
                                try {
                                    while ((len = fis.read(buffer)) != -1) {
                                        baos.write(buffer, 0, len);
                                    }
                                } finally {
                                    fis.close();
                                }
                                byte[] data_b = baos.toByteArray();
                                // Converted with the platform default charset.
                                strContent = new String(data_b);

                                //create new
                                Intent intent = new Intent();
                                intent.setClass(Note.this, NewNote.class);
                                intent.putExtra("edit", m_blCanEdit);
                                intent.putExtra("title",strTitle);
                                intent.putExtra("content",strContent);
                                intent.putExtra("lock",false);
                                // NewNote is opened prefilled with the file's name and text and
                                // flagged as an import; its result comes back under
                                // REQUEST_CODE_NEW_NOTE.
                                intent.putExtra("is_import",true);

                                startActivityForResult(intent, REQUEST_CODE_NEW_NOTE);
                            } catch (Exception e) {
                                // Any failure, such as a missing file or an unreadable path, is
                                // shown as a long toast and nothing is created.
                                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        } else if( requestCode==REQUEST_CODE_MODI_NOTE && resultCode==52022 ){
            int iRoomId = (int)m_adapterForListView.getItemId(m_iCurRow);
            int iRet = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo,"记事本","t_note","c_note_id",iRoomId);
            if( iRet!=1 ){
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            } else {
                // The row is removed from the list only after the server delete returns 1, so the
                // list stays in step with the table.
                m_adapterForListView.removeItem(m_iCurRow);
                m_adapterForListView.notifyDataSetChanged();
                Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();
            }
        } else if( requestCode==REQUEST_CODE_UNSET_LOCK && resultCode==RESULT_OK ){
            // Unlocking writes c_lock = 0 for the note at m_iCurRow, then re-reads that row so its
            // read-only column updates.
            int iRoomId = (int)m_adapterForListView.getItemId(m_iCurRow);
            String strValues = "c_lock = 0";
            int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo,"记事本","t_note","c_note_id",strValues, iRoomId);
            if( iRet!=1 ){
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            } else {
                int iRet1 = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
                if (iRet1 != 1) {
                    Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
                }
                // The list is refreshed even when the re-read fails, after its error toast.
                m_adapterForListView.notifyDataSetChanged();
            }
        } else if( requestCode==REQUEST_CODE_MODI_NOTE ){
            // Any other editor result, including a cancel, re-reads the edited row, since the
            // editor may have saved changes.
            int iRet1 = MainActivity.m_dbAccess.requeryOneRcdForAdapter(m_adapterForListView, m_iCurRow);
            if (iRet1 != 1) {
                Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            }
            m_adapterForListView.notifyDataSetChanged();
        }
    }

    /**
     * Configures the main adapter with the shared column list, an empty filter and sorting by
     * c_time_docu, reading from "vw_note" with "t_note" and key "c_note_id", then runs the query.
     * It returns true only when the query returns 1; otherwise it shows the adapter's error
     * message and returns false.
     */
    boolean Retrieve(){
        boolean blOk = false;
        String strSortFieldNames = "c_time_docu";
        String strFilter = "";
        int iRet;
        m_adapterForListView.setProperties(
                "记事本",
                "vw_note",
                "t_note",
                "c_note_id",
                strFilter,
                strSortFieldNames,
                m_columnPropertyArr,
                0,
                false,
                false
        );
        iRet = MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView);
        if (iRet != 1) {
            Toast.makeText(this, m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
            return false;
        }
        blOk = true;
        return blOk;
    }
}
