/*
 * Wraps either a local SQLite file or a login-based remote mode, with two flags choosing which one
 * is current. openLocaleSqliteDb and setSqlServerLoginInfo switch between the modes, and isOpen
 * and close act by those flags. The record helpers (count, max id, insert, delete, read one row,
 * update one row) run on the local SQLiteDatabase, so they need a file opened first. They report
 * SQL errors with a Toast and return 0, false or an empty list instead of throwing. The
 * queryXxxForAdapter methods instead pass the login info and a DbAccessAdapter to MainActivity's
 * static m_mainActivity.
 */
package com.zalvilio.listadapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.zalvilio.phbmscloud.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class DBAccess //SQLite数据库的操作类
{

	private boolean m_blFromWebService; //指示数据库是否WebService连接的
    private boolean m_blFromSqlServer;  //指示数据库是否来自云端SqlServer的
	private String WebNameSpace = "http://www.possoft.example/ZWPosService";
    private String WebService_Name = "/ZWPosService/ZWPosService.asmx";
	private SQLiteDatabase m_dbOfSQLite;
	private Context m_context;
	private String m_strDbFileName;
	public LoginInfo m_loginInfo; //登录信息

	public DBAccess(Context context)
	{
		m_blFromWebService = false;
        m_blFromSqlServer = false;
		m_dbOfSQLite = null;
		m_context = context;
		m_strDbFileName = "";
		// A LoginInfo exists from construction, so isOpen and close can read m_loginInfo before
		// setSqlServerLoginInfo is ever called.
		m_loginInfo = new LoginInfo("192.168.1.100", "demouser", "1001", "");
	}

	//打开数据库，成功返回true
	public boolean openLocaleSqliteDb(String strDbFileName)
	{
		// A missing file is reported with its own message before any open is attempted.
		if(!DBAccess.fileIsExists(strDbFileName))
		{
			Toast.makeText(m_context, "数据库不存在!", Toast.LENGTH_LONG).show();	
			return(false);
		}
		try
		{
			// The new database is opened before the old one is closed, so a failed open keeps the
			// previous connection and file name in place.
			SQLiteDatabase dbNew = SQLiteDatabase.openDatabase(strDbFileName, null, SQLiteDatabase.OPEN_READWRITE);
			if(m_dbOfSQLite!=null && m_dbOfSQLite.isOpen()) m_dbOfSQLite.close();
			m_dbOfSQLite = dbNew;
		}
		catch(SQLException e)
		{
			Toast.makeText(m_context, e.getMessage(), Toast.LENGTH_LONG).show();	
			return(false);
		}
		// The file name and mode flags change only after a successful open, which switches the
		// object into local mode.
		m_strDbFileName = strDbFileName;
		m_blFromWebService = false;
        m_blFromSqlServer = false;
		
		return(true);
	}

    //设置登录信息,这种登录模式应用没有本地数据库
	public void setSqlServerLoginInfo(LoginInfo loginInfo)
	{ 
		//连接到云端SqlServer的
		m_loginInfo = loginInfo; 
		// Choosing remote mode also closes and drops any local file, so the local record helpers
		// cannot be used until a file is opened again.
		m_blFromSqlServer = true;
		m_blFromWebService = false;
		
		//关闭本地数据库文件
		if(m_dbOfSQLite!=null)
		{
			if(m_dbOfSQLite.isOpen()) m_dbOfSQLite.close();
			m_dbOfSQLite = null;
		}
		m_strDbFileName = "";
	}
	
	//数据库是否打开?
	public boolean isOpen()
	{
        boolean blOpen = false;
        if(m_blFromWebService || m_blFromSqlServer)
		{	
            if(m_blFromSqlServer)
			{
				// In remote mode "open" means logged in, that is, a positive mUserId. The
				// web-service flag alone gives false.
				if(m_loginInfo!=null && m_loginInfo.mUserId>0) blOpen = true;
			}
		}else{
				if(m_dbOfSQLite!=null) blOpen = m_dbOfSQLite.isOpen();
			}
		return blOpen;
	}

	public void close()
	{
        if(m_blFromWebService || m_blFromSqlServer)
		{	
            if(m_blFromWebService){}
            else 
			{
				if(m_blFromSqlServer) 
				{
					// Zeroing the ids logs out, so isOpen returns false afterwards.
					if(m_loginInfo!=null && m_loginInfo.mUserId>0)
					{ //退出登录
                        m_loginInfo.mLoginId = 0;
                        m_loginInfo.mUserId = 0;						
                        m_loginInfo.mUserGroupId = 0; //默认为没有权限                    
					}
				}
			}		
		}else{
				// m_dbOfSQLite still refers to the closed database, whose isOpen() then reports
				// false.
				if(m_dbOfSQLite!=null && m_dbOfSQLite.isOpen())
				{
					m_dbOfSQLite.close();
				}
				m_strDbFileName = "";
			}
	}
	
    //文件是否存在?
	public static boolean fileIsExists(String strFileName)
	{
	    try
	    {
	        // Any exception, such as one from a null name, counts as the file not existing.
	        File f=new File(strFileName);
	        if(!f.exists())
	        {
	            return false;
	        }

	    }catch (Exception e) 
	    { 
	    	return false; 
	    }
	    
		return true;
	} 

    //返回指定表内的记录总数
	public int GetRcdCount(String strTableName)
	{
		int iRcdCount=0;
		// strTableName is spliced into the SQL text, so it must be a plain table name. An SQL
		// error shows a Toast and returns 0, the same as an empty table.
		String strSql = "select count(*) as c_count from "+strTableName;
		try 
		{
			Cursor cursor=m_dbOfSQLite.rawQuery(strSql, null);
        	if(cursor.moveToNext())
			{
				iRcdCount=cursor.getInt(0);
			}
			cursor.close();
		} 
		catch (SQLException e) 
		{
			Toast.makeText(m_context, e.getMessage(), Toast.LENGTH_LONG).show();
		}

		return iRcdCount;
	}

  	//返回指定表内的记录的最大index
	//假设记录的index字段为递增的
	public int GetMaxRcdId(String strTableName, String strIndexColumn)
	{
		int iMaxRcdId = 0;

		// Both names are spliced into the SQL text. The result is 0 on an SQL error.
		String strSql = "select max("+strIndexColumn+") from "+strTableName;
		try 
		{
			Cursor cursor=m_dbOfSQLite.rawQuery(strSql, null);
        	if(cursor.moveToNext())
			{
				iMaxRcdId=cursor.getInt(0);
			}
			cursor.close();
		} 
		catch (SQLException e) 
		{
			Toast.makeText(m_context, e.getMessage(), Toast.LENGTH_LONG).show();
		}

		return iMaxRcdId;		
	}
	
	//插入一条新记录,成功返回新记录的index，否则返回0
	public int InserRecord(String strSQL)
	{
		int iNewRcdId = 0;
		try
		{
			m_dbOfSQLite.execSQL(strSQL);
			// LAST_INSERT_ROWID() reads the most recent insert on this connection, so it must run
			// right after execSQL on the same database.
			Cursor cursor = m_dbOfSQLite.rawQuery("select LAST_INSERT_ROWID()", null);
			if(cursor.moveToNext()) iNewRcdId = cursor.getInt(0);
			cursor.close();
		}
		catch(SQLException e)
		{
			Log.i("InserRecord error",strSQL);
			Log.i("InserRecord error",e.getMessage());
			Toast.makeText(m_context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
        return iNewRcdId;      	  
	}	

	//删除一条新记录,成功返回true，否则返回false
	public boolean DeleteOneRecord(String strTableName,
			                       String strIndexColumn, int iRcdId)
	{
		// Starts true because a WHERE clause that matches no row still succeeds; false means only
		// that an SQL error was caught.
		boolean blDeleted = true;
		String strSQL = "DELETE FROM "+strTableName+
				        " WHERE "+strIndexColumn+" = "+Integer.toString(iRcdId);
		try
		{
			m_dbOfSQLite.execSQL(strSQL);
		}
		catch(SQLException e)
		{
				Log.i("DeleteRecord error",strSQL);
				Log.i("DeleteRecord error",e.getMessage());
			Toast.makeText(m_context, e.getMessage(), Toast.LENGTH_LONG).show();
			blDeleted = false;
		}
		
        return blDeleted;    
	}

    //获取指定记录的指定字段的值 
	//strColumnArr为字段名称序列,如：PcId,PgName
	public ArrayList<String> GetOneRcdValues(String strTableName, 
			                        String strIndexColumn, int iRcdId,
		                            ArrayList<String> strColumnArr)
	{
		ArrayList<String> strValuesArr = new ArrayList<String>();

		try 
		{
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("SELECT ");
			int iColumnSize = strColumnArr.size();
			for (int i = 0; i < iColumnSize; i++)
			{
				// Builds, for example, "SELECT PcId,PgName FROM t WHERE id = 5". Values come back
				// in the same order as strColumnArr.
				strBuilder.append((i>0)?",":"");
				strBuilder.append(strColumnArr.get(i));
			}
			strBuilder.append(" FROM ");
			strBuilder.append(strTableName);
			strBuilder.append(" WHERE ");
			strBuilder.append(strIndexColumn);
			strBuilder.append(" = ");
			strBuilder.append(Integer.toString(iRcdId));

			Cursor cursor = m_dbOfSQLite.rawQuery(strBuilder.toString(), null);
        	// Only the first matching row is read. No match or an error gives an empty list, so
        	// callers should check the size before indexing.
        	if(cursor.moveToNext())
			{
				for (int iCol = 0; iCol < iColumnSize; iCol++)
				{
					strValuesArr.add(cursor.getString(iCol));				
				}
			}
			cursor.close();
		} 
		catch (SQLException e) 
		{
			Toast.makeText(m_context, e.getMessage(), Toast.LENGTH_LONG).show();
		}

		return strValuesArr;		
	}

    //更新指定记录的指定字段的值
	//strColumnArr和strValueArr为字段名称和字段值序列,如：PcId
	public boolean UpdateOneRcd(String strTableName, 
			                    String strIndexColumn, int iRcdId,
		                        ArrayList<String> strColumnArr,
		                        ArrayList<String> strValueArr)
	{		                
		boolean blUpdated = false;
		//先判断二个数组的长度
		if(strColumnArr.size()!=strValueArr.size()) 
		{
			Toast.makeText(m_context, "列和数据个数不一致!", Toast.LENGTH_LONG).show();
		}else{
				try 
				{
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("UPDATE ");
					strBuilder.append(strTableName);
                    strBuilder.append(" SET ");

		            int iColumnSize = strColumnArr.size();
		            Object[] bindArgs = new Object[iColumnSize];
		            for (int i = 0; i < iColumnSize; i++)
			        {
						strBuilder.append((i>0)?",":"");
						// Values go through ? bind arguments, while table, column and key names
						// are spliced into the text. Columns [a,b] give "UPDATE t SET a=?,b=?
						// WHERE id = 5".
						strBuilder.append(strColumnArr.get(i)+"=?");
						bindArgs[i] = strValueArr.get(i);
			        }

		            strBuilder.append(" WHERE ");
			        strBuilder.append(strIndexColumn);
                    strBuilder.append(" = ");
                    strBuilder.append(Integer.toString(iRcdId));

					m_dbOfSQLite.execSQL(strBuilder.toString(), bindArgs);
					
		            // true means the statement ran, even if no row had that id.
		            blUpdated = true;
				} 
				catch (SQLException e) 
				{
					Toast.makeText(m_context, e.getMessage(), Toast.LENGTH_LONG).show();
				}			
		}

		return blUpdated;		
	}
	
    public Cursor execSQLWithCursor(String sql, String[] selectionArgs)
	{
		// Returns the raw cursor; the caller must close it.
		return (m_dbOfSQLite.rawQuery(sql, selectionArgs));
	}

    //将asset中的文件拷贝到手机指定文件夹中
	//strAssetsName: asset中的文件名
	//strFolder:     目标文件夹
	//strFileName:   复制到目标文件夹中后的文件名
	public static void copyFileFromAssets(Context context,
			                              String strAssetsName, 
			                              String strFolder, 
			                              String strFileName)
	{
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (!sdCardExist) 
		{
			Toast.makeText(context, "请插入外部SD存储卡", Toast.LENGTH_SHORT).show();			
		}else{
				File dir = new File(strFolder);
                if (dir.exists() || dir.mkdirs()) 
				{
					String strDestFileName = strFolder + "/" + strFileName;
					InputStream is = null;
					FileOutputStream fos = null;
					
					try 
					{
						File fileDest = new File (strDestFileName );    
						// An existing destination file is never overwritten, so the asset is
						// copied only when the file is absent.
						if(!fileDest.exists())
						{
							is = context.getResources().getAssets().open(strAssetsName);
							fos = new FileOutputStream(strDestFileName); 

							int count = 0;
                            // Copies in 7 KB chunks until read signals the end of the stream.
                            byte[] buffer = new byte[1024*7];
                            while((count = is.read(buffer)) > 0) 
							{
                                   fos.write(buffer,0,count);
                            }
							
							fos.close();		
							is.close();			
						}
					} 
					catch (Exception e) 
				    {
				       	e.printStackTrace();			    			    	
				       	// A failed copy deletes the partial file, so the existence check above
				       	// lets a later call retry instead of keeping a truncated copy.
				       	new File(strDestFileName).delete();
				    }
				    finally
				    {
				    	// These closes cover the error path, where the closes inside the try were
				    	// skipped.
				    	try { if(fos!=null) fos.close(); } catch (Exception e) { e.printStackTrace(); }
				    	try { if(is!=null) is.close(); } catch (Exception e) { e.printStackTrace(); }
				    }
			 	}else{
						Toast.makeText(context, "创建文件夹失败!"+strFolder, Toast.LENGTH_SHORT).show();			
					 }
		}	
	}

    //取当前系统时间
	public static String GetCurSystime()  
	{   
  		Time time  = new Time();   
  		time.setToNow();   
        // Time's month field is 0-based, hence +1. No field is zero-padded, so month 2 prints as
        // "3" and minute 5 as "5", not "05".
        String strTime = String.format("%d-%d-%d %d:%d:%d",time.year, time.month + 1, time.monthDay,
                                                           time.hour, time.minute, time.second);
		return strTime;   
   }

	//查询数据表的全部数据,查询结果在dbAccesslistAdapter中
	public int queryDataForAdapter(DbAccessAdapter dbAccesslistAdapter)
	{
        // The adapter is cleared before delegating, so it ends up holding only this query's rows.
        // The return value is whatever MainActivity returns.
        dbAccesslistAdapter.clearItem();
		int iRet = MainActivity.m_mainActivity.sqlQueryDataForAdapter(m_loginInfo, dbAccesslistAdapter);
		return(iRet);
	}

	/**
	 * Takes the same steps as the one-argument form.
	 */
	public int queryDataForAdapter(DbAccessAdapter dbAccesslistAdapter, Context context)
	{
		dbAccesslistAdapter.clearItem();
		int iRet = MainActivity.m_mainActivity.sqlQueryDataForAdapter(m_loginInfo, dbAccesslistAdapter);
		return(iRet);
	} 

	//查询新添加字段记录，查询结果在dbAccesslistAdapter中
	//参数iRcdId为要查找的记录的Id
	public int queryNewRcdForAdapter(DbAccessAdapter dbAccesslistAdapter, int iRcdId)
	{
		int iRet = MainActivity.m_mainActivity.sqlQueryNewRcdForAdapter(m_loginInfo, dbAccesslistAdapter, iRcdId);
        // Marks the last row as current, so it assumes the new record was appended at the end.
        // With an empty adapter this passes -1.
        dbAccesslistAdapter.setCurRow(dbAccesslistAdapter.getCount()-1);//刚添加的行为列表的最后一行
		return(iRet);
	} 

	//重新查询一条记录,查询结果在dbAccesslistAdapter中
	//参数iRow为要重新查询的行
	public int requeryOneRcdForAdapter(DbAccessAdapter dbAccesslistAdapter, int iRow)
	{
		// Unlike the full query, the adapter is not cleared here; the call targets only row iRow.
		int iRet = MainActivity.m_mainActivity.sqlRequeryOneRcdForAdapter(m_loginInfo, dbAccesslistAdapter, iRow);
		return(iRet);
	} 
}
