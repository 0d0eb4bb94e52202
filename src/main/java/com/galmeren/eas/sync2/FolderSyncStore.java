package com.galmeren.eas.sync2;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.util.HashUtil;

import java.util.Vector;

/**
 * @file FolderSyncStore.java
 * @brief Class for Storing Folder Sync Items
 */
public final class FolderSyncStore {

    static FolderSyncStore instance = null;
    /**
     * Returns the shared instance of this class
     */
    public static FolderSyncStore getInstance() {
		if(instance==null) {
			instance = new FolderSyncStore();
		}
		return instance;
	}
	/**
	 * Reads the stored "Folders" collection entry of the account; 0 when it is missing or on failure.
	 */
	public static int getFolderCount(Context context, String key) {
		int count = 0;
		SyncKeyStore mUpdateStore = new SyncKeyStore(context);
		try {
			count = mUpdateStore.getCollectionId("Folders", key);
		} catch(Exception ex){
			ex.printStackTrace();
		} finally {
			mUpdateStore.close();
		}
		return count;
	}
    /**
     * @fn private synchronized void applyFolderChange(Context context, String mode, MailBatch info)
     * @param context -->Application Context
     * @param mode-->Action for selected item
     * @param info-->MailBatch which consists of item details
     * @brief is to add, delete or update the folders.
     */
    private synchronized void applyFolderChange(Context context, String mode, MailBatch info) {
 		MailDatabase2 mMailDb = new MailDatabase2(context);
 		try {
 			String [] send = new String[]{"PARENTID","SERVERID","FOLDER_NAME","TYPE","SYNCKEY"};
 			String [] recv = new String[5];
 			recv[0] = info.getText();
 			recv[1] = info.getTitle();
 			recv[2] = info.getHint();
 			recv[3] = info.getLink();
 			if(info.getExtra() != null && info.getExtra().length() > 0)
 				recv[4] = info.getExtra();
 			else
 				recv[4] = "0";
 			
 			if(mode.endsWith("insert")) {
				mMailDb.insertValues("DB_EAS_FOLDERS" + HashUtil.keyHash(), send, recv);
 			} else if(mode.endsWith("update")) {
				mMailDb.updateWhereEquals("SERVERID",info.getTitle(),"DB_EAS_FOLDERS" + HashUtil.keyHash(),send,recv);
 			} else if(mode.endsWith("delete")){
				mMailDb.deleteRows("DB_EAS_FOLDERS" + HashUtil.keyHash(), "SERVERID", info.getTitle());
 			}
 		}  finally {
 			mMailDb.close();
 		}
    }

    /**
     * @fn public final synchronized void updateSyncKey(Context context, String mode,String key,String skey,String fid)
     * @param context-->Application Context
     * @param mode-->Indicates the account are to update folders/default folder's sync key
     * @param key-->Sync Key
     * @param skey-->AccountId
     * @param fid-->Used to identify folder's id in folder case.
     * @brief update the sync key.
     */
	public final synchronized void updateSyncKey(Context context, String mode,String key,String skey,String fid) {
		if (mode.equalsIgnoreCase("SFolders") && fid != null) {
			MailDatabase2 mMailDb = null;
			try {
				mMailDb = new MailDatabase2(context);
				String [] send = new String[]{"SYNCKEY"};
				String [] recv = new String[1];
				recv[0] = key;
				if(fid.equalsIgnoreCase("ALL")) {
					mMailDb.updateAll("DB_EAS_FOLDERS"+HashUtil.hashOf(skey),send,recv);
				} else {
					mMailDb.updateWhereEquals("SERVERID",fid,"DB_EAS_FOLDERS"+HashUtil.hashOf(skey),send,recv);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if(mMailDb != null)
					mMailDb.close();
			}
		} else {
			SyncKeyStore mUpdateStore = new SyncKeyStore(context);
			try {
				String [] send = new String[]{"COLLECTION_KEY"};
				String [] recv = new String[1];
				recv[0] = key;
				mUpdateStore.updateSyncKeysByName(mode, send, recv, skey);
			} catch(Exception ex){
				ex.printStackTrace();
			} finally {
				mUpdateStore.close();
			}
		}
	}
	
	/**
     * @fn public final synchronized void saveCollection(Context context, String colName, String colId, String colKey, String key1)
     * @param context-->Application Context
     * @param colName-->contains collection name Ex: Inbox,Calendar ...etc
     * @param colId-->Collection Id
     * @param colKey-->Collection sync key
     * @param key1-->AccountID
     * @brief updates the id of an existing collection or inserts a new collection into the database.
     */
	public final synchronized void saveCollection(Context context, String colName, String colId, String colKey, String key1) {
		SyncKeyStore mUpdateStore = new SyncKeyStore(context);
		try {
			String [] send1 = null;
			String [] send = null;
			String [] recv = null;
			String [] recv1 = null;
			Cursor mTempCur = mUpdateStore.queryByColumnValue("DB_EAS_SYNCKEY" + HashUtil.hashOf(key1), "COLLECTION_NAME", colName);
			if (mTempCur.getCount()>0) {
				send1 = new String[]{"COLLECTION_ID"};
				recv1 = new String[1];
				recv1[0] = colId;
				mUpdateStore.updateWhere("DB_EAS_SYNCKEY" + HashUtil.hashOf(key1), send1, recv1, "COLLECTION_NAME='"+colName+"'");
			} else {
				send = new String[]{"COLLECTION_ID","COLLECTION_NAME","COLLECTION_KEY"};
				recv = new String[3];
				recv[0] = colId;
				recv[1] = colName;
				recv[2] = colKey;
				mUpdateStore.updateSyncKeys(send, recv, key1);
			}
			mTempCur.close();
		} catch(Exception ex){
			ex.printStackTrace();
		} finally {
			mUpdateStore.close();
		}
	}
	
	MailBatch currentItem = null;
	/**
     * @fn public final synchronized void processSyncResponse(Context context, Vector v, String key)
     * @param context ->Application Context
     * @param v->Vector which contains returned items
     * @param key -> AccountID
     * @brief processes the folder sync response
     */
	public final synchronized void processSyncResponse(Context context, Vector v, String key) {
			int count = getFolderCount(context, key);
			v.toString();
			try {
				if (((String) v.elementAt(1)).toString().equals("<Status>") && ((String) v.elementAt(2)).toString().equals("1") && ((String) v.elementAt(3)).toString().equals("<SyncKey>")) {
					if (!((String) v.elementAt(4)).toString().trim().equals("")) {
						if (count != 0)
							updateSyncKey(context, "Folders", ((String) v.elementAt(4)).toString(), key, null);
						else
							saveCollection(context, "Folders", " ", ((String) v.elementAt(4)).toString(), key);
					}

					if (((String) v.elementAt(5)).toString().equals("<Changes>") && ((String) v.elementAt(6)).toString().equals("<Count>")) {
					String commType = "";
					
					MailBatch m_objMailBatch = null;
					
					for(int i=8; i < v.size(); i++) {
						int commands = i;
						String collectionId = "";
						commType = ((String) v.elementAt(commands)).toString();
						
						if (commType.equals("<Add>")) {
							m_objMailBatch = new MailBatch();
							
							for(int mi=(commands); mi < (commands) + 8; mi++) {
								if (((String) v.elementAt(mi)).toString().equals("<ServerId>")) {
									mi += 1;
									collectionId = ((String) v.elementAt(mi)).toString();
									m_objMailBatch.setTitle(((String) v.elementAt(mi)).toString());
								} else if (((String) v.elementAt(mi)).toString().equals("<ParentId>")) {
									mi += 1;
									m_objMailBatch.setText(((String) v.elementAt(mi)).toString());
								} else if (((String) v.elementAt(mi)).toString().equals("<DisplayName>")) {
									mi += 1;
									m_objMailBatch.setHint(((String) v.elementAt(mi)).toString());
								} else if (((String) v.elementAt(mi)).toString().equals("<Type>")) {
									mi += 1;
									commType = ((String) v.elementAt(mi)).toString();
									m_objMailBatch.setLink(commType);
								}
							}
							
							currentItem = m_objMailBatch;
							
							if (commType.equals("2") || commType.equals("3") || commType.equals("4") || commType.equals("5") || commType.equals("6") || commType.equals("7") || commType.equals("8") || commType.equals("9") || commType.equals("12")) {
								if (!commType.equals("8") && !commType.equals("9") && !commType.equals("7")) {
									applyFolderChange(context, "insert", m_objMailBatch);
								}
								if (commType.equals("2")) {
									saveCollection(context, "Inbox", collectionId, "0" , key);
								} else if (commType.equals("8")) {
									saveCollection(context, "Calendar", collectionId, "0" , key);
								} else if (commType.equals("9")) {
									saveCollection(context, "Contacts", collectionId, "0" , key);
								} else if (commType.equals("7")) {
									saveCollection(context, "Tasks", collectionId, "0" , key);
								}
							}
						} else if (commType.equals("<Delete>")) {
								m_objMailBatch = new MailBatch();
								// the outer index moves along with the delete entry
								for(; i < (commands) + 2; i++) {
									if(((String) v.elementAt(i)).toString().equals("<ServerId>")) {
										collectionId = ((String) v.elementAt(i + 1)).toString();
									
										m_objMailBatch.setTitle(collectionId);
										applyFolderChange(context, "delete", m_objMailBatch);
									}
								}
						} else if (commType.equals("<Update>")) {
								m_objMailBatch = new MailBatch();
								
								for(int mi=commands; mi < (commands) + 8; mi++) {
									if (((String) v.elementAt(mi)).toString().equals("<ServerId>")) {
										mi += 1;
										collectionId = ((String) v.elementAt(mi)).toString();
										m_objMailBatch.setTitle(collectionId);
									} else if (((String) v.elementAt(mi)).toString().equals("<ParentId>")) {
										mi += 1;
										m_objMailBatch.setText(((String) v.elementAt(mi)).toString());
									} else if (((String) v.elementAt(mi)).toString().equals("<DisplayName>")) {
										mi += 1;
										m_objMailBatch.setHint(((String) v.elementAt(mi)).toString());
									} else if (((String) v.elementAt(mi)).toString().equals("<Type>")) {
										mi += 1;
										commType = ((String) v.elementAt(mi)).toString();
										m_objMailBatch.setLink(commType);
									}
								}
								
								if (commType.equals("2") || commType.equals("3") || commType.equals("4") || commType.equals("5") || commType.equals("6") || commType.equals("7") || commType.equals("8") || commType.equals("9") || commType.equals("12")) {
									if (commType.equals("2")) {
										saveCollection(context, "Inbox", collectionId, "0" , key);
									} else if (commType.equals("8")) {
										saveCollection(context, "Calendar", collectionId, "0" , key);
									} else if (commType.equals("9")) {
										saveCollection(context, "Contacts", collectionId, "0" , key);
									} else if (commType.equals("7")) {
										saveCollection(context, "Tasks", collectionId, "0" , key);
									}
									if (!commType.equals("8") && !commType.equals("9") && !commType.equals("7")) {
										applyFolderChange(context, "update", m_objMailBatch);
									}
								}
								
								currentItem = m_objMailBatch;
						}
  				}
					}
  			}
			} catch(Exception e) {
			}
			currentItem = null;
	}
}
