package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;

/**
 * The {@code RecordDatabase} class interacts with database for CRUD operations with the dynamic tables around which all the records will be added.
 */
public final class RecordDatabase extends MailDatabase {
	
	/** The prefix for create table string **/
	private final String createTablePrefix = "CREATE TABLE if not exists ";
	
	/** {@code openParen} The open paren for create table string **/
	private final String openParen = "(";

	public RecordDatabase(Context context) {
        super(context);
    }
	
	/**
	 * Queries the table for the given set of columns
	 * 
	 * @param table the table to be queried
	 * @param fieldNames the string array of all the field names to be queried
	 * @return the Cursor specified by the sql query
	 **/
	public Cursor queryRecords(String table,String[] fieldNames) {
		// Only a column list is passed, with no condition or ordering.
		return queryColumns(table, fieldNames);
	}

    /**
     * Deletes the records from the specified table and with the given
     * {@code whereClause}
     * 
     * @param table
     *            the name of the table to be queried
     * @param whereClause
     *            the column name
     * @param whereValue
     *            the condition to delete
     **/
	public void deleteRecords(String table, String whereClause,String whereValue) {
		// whereClause names the column compared against whereValue. It is not a full SQL
		// condition.
		deleteWhereEquals(table, whereClause, whereValue);
	}
	
    /**
     * Inserts records into the specified table
     * 
     * @param table
     *            the name of the table to be queried
     * @param col
     *            the columns to be inserted
     * @param values
     *            the values to be inserted
     **/
	public void insertRecords(String table, String[] col, String[] values) {
		insertValues(table, col, values);
	}
	
	
    /**
     * Update records into the specified table
     * @param table the name of the table to be queried
     * @param columnName the column name of the table to be updated
	 * @param where the where clause to be met in order to update
	 * @param col the columns to be updated
	 * @param values the values to be updated
	 * @return true if the update is succeeded
     **/
	public boolean updateRecords(String table, String columnName, String where ,String[] col, String[] values) {
		// The table moves to third place in the parent call, and its result is returned unchanged.
		return updateInTransaction(columnName, where, table, col, values);
	}

	/**
	 * Queries the table for the given columns, as queryRecords.
	 **/
	public Cursor query(String table, String[] fieldNames) {
		return queryColumns(table, fieldNames);
	}

	public Cursor queryAll(String table, String[] fieldNames) {
		return queryColumns(table, fieldNames);
	}

	/**
	 * The rows whose column holds the value.
	 **/
	public Cursor query(String table, String column, String value) {
		return queryByColumnValue(table, column, value);
	}

	public Cursor queryWhere(String table, String column, String value) {
		return queryByColumnValue(table, column, value);
	}

	/**
	 * Same as updateRecords.
	 **/
	public boolean updateWhere(String table, String columnName, String where, String[] col, String[] values) {
		return updateInTransaction(columnName, where, table, col, values);
	}

}
