package com.et.fundoospace.queues;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Queue class used as an interface to manage implementations
 */
public abstract class Queue<T> {
	
	protected Context context;
	protected QueueHelper QHelper;
	protected SQLiteDatabase db;
	
	public Queue(Context con) {
		context = con;
	}
	/**
	 * Called before each statement; SQLiteOpenHelper returns its cached writable database once it
	 * is open.
	 */
	protected final void open() throws android.database.SQLException {	
		db = QueueHelper.getQueueHelper(context).getWritableDatabase();
	}
	
	protected final void close() throws android.database.SQLException {
		// Closes the single shared helper, which closes the database handle of every queue.
		QueueHelper.getQueueHelper(context).close();
	}
	
	/**
	 * Subclasses create their tables here, not in QueueHelper.onCreate.
	 */
	protected final void createTable(String query){
		open();
		db.execSQL(query);
	}
	
	protected final void dropTable(String tableName){
		open();
		db.execSQL("DROP TABLE IF EXISTS " + tableName);  
	}
	
	/**
	 * Add a new record to the queue
	 * @return Value indicating whether the transaction was successful
	 */
	protected abstract long add(T t) throws Exception;
	
	/**
	 * Delete an exisiting record from the queue
	 * @return Value indicating whether the operation was successful
	 */
	protected abstract int delete(Long id) throws Exception;
	
	/**
	 * Clear all records from the queue
	 * @return Value indicating whether the operation was successful
	 */
	protected abstract int clear() throws Exception;
	
	/**
	 * Retrieves the first event from the queue
	 * @return The first record in the queue
	 */
	protected abstract T retriveFirst() throws Exception;
	
	protected abstract ArrayList<T> retriveAll()  throws Exception;
	
}
