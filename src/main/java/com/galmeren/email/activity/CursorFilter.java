/*
 * Contract with two boolean tests over a Cursor, one of them also taking a long and a flag.
 */
package com.galmeren.email.activity;

import android.database.Cursor;

interface CursorFilter
{

    public abstract boolean accept(Cursor cursor);

    public abstract boolean acceptRow(long l, Cursor cursor, boolean flag);
}
