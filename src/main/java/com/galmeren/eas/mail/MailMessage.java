/*
 * Holds one mail, calendar or contact item as plain mutable fields, with a getter and setter per
 * value and no parsing or checks. Most String getters pass their field through nullToEmpty, so an
 * unset value reads as an empty string; getGuid returns its field as stored. The later named
 * accessors reuse earlier fields under column-style names, so pairs such as setTo and setSummary,
 * or setMailSize and setCount, write the same storage, and a value set through one name is read
 * back through the other. Several numeric fields start at -1 or 1 rather than 0, and every name
 * sharing such a field shows that default.
 */
package com.galmeren.eas.mail;


public final class MailMessage {

	final char separator = '\u0020';

	/**
	 * Shared by getId, getServerId and getMailId and their setters; the last write through any of
	 * them wins.
	 */
	private String id = null;

	/**
	 * Also serves as the local id through getLocalId and setLocalId, so setting a name replaces
	 * the local id and vice versa.
	 */
	private String name = null;

  /**
   * Stores both the summary and the To list: getSummary, getTo and getToList all read this field.
   */
  private String summary = null;
  
  private String description = null;

  private String location = null;

  private String organizer = null;
	
  /**
   * StartTimeComparator compares this as text, so the stored string's format decides sort order;
   * an unset time reads as empty and sorts before any other.
   */
  private String startTime = null;
  
  /**
   * Starts at -1 and is also the date read by getDate and written by setDate, setDateReceived and
   * setTimeMillis, so getDate returns -1 until one of them runs.
   */
  private long lastModified = -1;

  private String uid = null;

  /**
   * Doubles as the read flag: getReadFlag and setRead use this field, so getDateEnd returns
   * whatever read value was stored.
   */
  private String dateEnd = null;

  private String status = null;

  private String category = null;

  /**
   * The message class string lives here too, through getMessageClass and setMessageClass;
   * setPriority(int) leaves it alone and writes index instead.
   */
  private String priority = null;

  /**
   * Written by setCount, setMailSize and setEstimatedSize; getCount is its only getter, so a mail
   * size is read back through it.
   */
  private int count = 0;
  
  /**
   * Shared with the attachment names: getEmail trims the value, while getAttachmentNames and
   * getType2 return it untrimmed.
   */
  private String email = null;

  private String phone = null;
  
  private String subject = null;
  
  private String sender = null;

  private String recipient = null;

  private String body = null;
 
  /**
   * Only getFolder reads this; the folder name and the folder server id live in senderName and
   * folderId.
   */
  private String folder = null;

  private String flags = null;  
  
  private String attachment = null;
  
  private String color = null;
  
  private String reminder = null;
  
  private String url = null;
  
  private String note = null;
  
  private String tag = null;
  
  private String label = null;
  
  private String bcc = null;
  
  private String replyTo = null;
  
  private String from = null;

  /**
   * Also holds the body-truncated value through getBodyTruncated and setBodyTruncated.
   */
  private String mimeType = null;

  private String charset = null;
  
  private int version = 0;
  
  private String timezone = null;
  
  /**
   * Starts at 1 rather than 0; setImportance, setPriority(int) and setPriorityLevel all write
   * here, so getImportance returns 1 until one of them is called.
   */
  private int index = 1;

  private String rrule = null;
 
  private String dtstamp = null;
  
  private String created = null;
  
  private String modified = null;
  
  private String type = null;
  
  /**
   * Also returned as the signature by getSignature and written by setSignature.
   */
  private String prodId = null;
  
  private int sequence = 0;
  
  /**
   * Also the collection id: getCollectionId and setCollectionId use this field.
   */
  private String contact = null;
  
  /**
   * Starts at -1 and is also the type of send, so getTypeOfSend returns -1 until a value is set
   * through either name.
   */
  private short level = -1;

  /**
   * Read by both getCc and getCcList.
   */
  private String cc = null;

  /**
   * Also the from-search value, so setFromSearch changes what getSize returns.
   */
  private int size = 0;
  
  /**
   * Also the folder name: getFolderName reads this field, not folder, which getFolder reads.
   */
  private String senderName = null;

  /**
   * Starts at -1 and doubles as the flag status read by getFlagStatus; it is separate from the
   * flags string that getFlags returns.
   */
  private int order = -1;

  private String host = null;
  
  /**
   * Unlike most fields, getGuid returns this as stored, possibly null; getGlobalObjectId returns
   * the same value with null mapped to an empty string.
   */
  private String guid = null;

  public MailMessage() {
		
	} 
  
  /**
   * Maps null to an empty string so callers of the getters need no null checks; any other string,
   * empty or not, passes through unchanged.
   */
  private static String nullToEmpty(String s) {
	  return s == null ? "" : s;
  }

  public final String getTag() {
		return nullToEmpty(this.tag);

	}
	
	public final void setTag(String tag) {
		this.tag = tag;

	}

	public final String getLabel() {
		return nullToEmpty(this.label);

	}
	
	public final void setLabel(String label) {
		this.label = label;

	}
	
	
	public final String getUid() {
		return nullToEmpty(this.uid);
	}

	public final void setUid(String uid) {
		this.uid = uid;
	}
	
	
	public final int getVersion() {
		return this.version;

	}
	
	public final void setVersion(int version) {
		this.version = version;

	}
	
	
  public final String getName() {
		return nullToEmpty(this.name);

	}

	public final void setName(String name) {
		this.name = name;

	}
	  
	  	
	public final int getOrder() {
		return this.order;

	}

	public final void setOrder(int order) {
		this.order = order;

	}
	

	public final String getType() {
		return nullToEmpty(this.type);

	}

	public final void setType(String type) {
		this.type = type;

	}
	
	public final int getSequence() {
		return this.sequence;

	}

	public final void setSequence(int sequence) {
		this.sequence = sequence;

	}
	
	
	public final short getLevel() {
		return this.level;

	}

	public final void setLevel(short level) {
		this.level = level;

	}
	
		
	public final String getContact() {
		return nullToEmpty(this.contact);

	}

	public final void setContact(String contact) {
		this.contact = contact;

	}
	
	
		
	public final int getIndex() {
		return this.index;

	}

	public final void setIndex(int index) {
		this.index = index;

	}
		  
		  
	public final String getLocation() {
		return nullToEmpty(this.location);
	}

	public final void setLocation(String location) {
		this.location = location;
	}
	  
		
	public final String getCc() {
		return nullToEmpty(this.cc);
	}

	public final void setCc(String cc) {
		this.cc = cc;
	}
	
	
	
	public final String getBcc() {
		return nullToEmpty(this.bcc);
	}

	public final void setBcc(String bcc) {
		this.bcc = bcc;
	}
	
	
	 public final String getReplyTo() {
			return nullToEmpty(this.replyTo);
		}

		public final void setReplyTo(String replyTo) {
			this.replyTo = replyTo;
		}
		
	  public final String getFrom() {
			return nullToEmpty(this.from);
		}

		public final void setFrom(String from) {
			this.from = from;
		}

	public final String getTimezone() {
			return nullToEmpty(this.timezone);
		}

		public final void setTimezone(String timezone) {
			this.timezone = timezone;
		}
		
	public final String getRrule() {
			return nullToEmpty(this.rrule);
		}

		public final void setRrule(String rrule) {
			this.rrule = rrule;
		}
		
		
	public final String getDtstamp() {
			return nullToEmpty(this.dtstamp);
		}

		public final void setDtstamp(String dtstamp) {
			this.dtstamp = dtstamp;
		}
  
		public final String getCreated() {
			return nullToEmpty(this.created);
		}

		public final void setCreated(String created) {
			this.created = created;
		}
		
	public final String getModified() {
			return nullToEmpty(this.modified);
		}

		public final void setModified(String modified) {
			this.modified = modified;
		}
    
		public final String getProdId() {
			return nullToEmpty(this.prodId);
	    }
		  
	    public final void setProdId(String prodId) {
				this.prodId = prodId;
		}
	    
	    public final int getSize() {
			return this.size;

		}

		public final void setSize(int size) {
			this.size = size;

		}
		
		  
			public final String getSenderName() {
				return nullToEmpty(this.senderName);
		    }
			  
		    public final void setSenderName(String senderName) {
					this.senderName = senderName;
			}
		    
		    
		    public final String getHost() {
				return nullToEmpty(this.host);
		    }
			  
		    public final void setHost(String host) {
					this.host = host;
			}
		    
		    
		    public final String getGuid() {
				return this.guid;
		    }
			  
		    public final void setGuid(String guid) {
					this.guid = guid;
			}
		    
	  
	  public final long getLastModified() {
			return this.lastModified;

	  }
		
	  public final void setLastModified(long lastModified) {
			this.lastModified = lastModified;

	  }
  
	  public final String getId() {
			return nullToEmpty(this.id);

		}

		public final void setId(String id) {
			this.id = id;

		}
	    
	    
  public final String getSummary() {
		return nullToEmpty(this.summary);
	}

	public final void setSummary(String summary) {
		this.summary = summary;
	}


  public final String getDescription() {
		return nullToEmpty(this.description);
	}

	public final void setDescription(String description) {
		this.description = description;
	}
	
	
  public final String getOrganizer() {
		return nullToEmpty(this.organizer);
	}

  public final void setOrganizer(String organizer) {
		this.organizer = organizer;
  }
  
  
  public final String getStartTime() {
		return nullToEmpty(this.startTime);
}

  public final void setStartTime(String startTime) {
		this.startTime = startTime;
  }

  
  public final String getStatus() {
	  return nullToEmpty(this.status);
  }

  public final void setStatus(String status) {
	  this.status = status;
  }
  
  
  public final String getCategory() {
	  return nullToEmpty(this.category);
}

  public final void setCategory(String category) {
	  this.category = category;
}
  
  
  public final String getDateEnd() {
	  return nullToEmpty(this.dateEnd);
}

  public final void setDateEnd(String dateEnd) {
	  this.dateEnd = dateEnd;
}
  
  
  public final String getPriority() {
	  return nullToEmpty(this.priority);
  }

  public final void setPriority(String priority) {
	  this.priority = priority;
  }
  
  
  public final int getCount() {
	  return this.count;
  }

  public final void setCount(int count) {
	  this.count = count;
  }
  
  
  /**
   * Trims after the null mapping, so null gives an empty string and " a@b " gives "a@b".
   */
  public final String getEmail() {
	  return nullToEmpty(this.email).trim();
}

  public final void setEmail(String email) {
	  this.email = email;
}
  
  
  /**
   * Works as getEmail does: null becomes an empty string and surrounding whitespace is removed.
   */
  public final String getPhone() {
	  return nullToEmpty(this.phone).trim();
}

  public final void setPhone(String phone) {
	  this.phone = phone;
}

  
  public final String getMimeType() {
		return nullToEmpty(this.mimeType);
}

  public final void setMimeType(String mimeType) {
		this.mimeType = mimeType;
}
  
  final public String getCharset() {
		return nullToEmpty(this.charset);

	}

	final public void setCharset(String charset) {
		this.charset = charset;

	}
	
	
  public final String getSubject() {
	  return nullToEmpty(this.subject);
  }

  public final void setSubject(String subject) {
	  this.subject = subject;
  }
  

  public final String getSender() {
	  return nullToEmpty(this.sender);
  }

  public final void setSender(String sender) {
	  this.sender = sender;
  }

  
  public final void setRecipient(String recipient) {
	  this.recipient = recipient;
  }
  
  
  public final String getBody() {
	  return nullToEmpty(this.body);
  }

  public final void setBody(String body) {
	  this.body = body;
  }
 
  
  public final String getFolder() {
	  return nullToEmpty(this.folder);
  }

  public final void setFolder(String folder) {
	  this.folder = folder;
  }
  
  
  public final String getFlags() {
	  return nullToEmpty(this.flags);
  }

  public final void setFlags(String flags) {
	  this.flags = flags;
  }

  
  public final String getAttachment() {
	  return nullToEmpty(this.attachment);
  }

  public final void setAttachment(String attachment) {
	  this.attachment = attachment;
  }

  
  public final String getColor() {
	  return nullToEmpty(this.color);
  }

  public final void setColor(String color) {
	  this.color = color;
  }
    
  
  public final String getReminder() {
	  return nullToEmpty(this.reminder);
  }

  public final void setReminder(String reminder) {
	  this.reminder = reminder;
  }

  public final String getUrl() {
	  return nullToEmpty(this.url);
  }

  public final void setUrl(String url) {
	  this.url = url;
  }

  public final String getNote() {
	  return nullToEmpty(this.note);
  }

  public final void setNote(String note) {
	  this.note = note;
  }
  

  // Named accessors used by the parsers and the mail screens. Each reads the field that the
  // mail tables store in the named column (MailDatabase2.insertEmail, MailStore.loadMessages).
  /** Column MAILID. */
  public final String getServerId() {
	  // Reads the id field, the same value getId and getMailId return.
	  return nullToEmpty(this.id);
  }

  public final void setServerId(String value) {
	  this.id = value;
  }

  /** Column MAILID. */
  public final String getMailId() {
	  return nullToEmpty(this.id);
  }

  public final void setMailId(String value) {
	  this.id = value;
  }

  /** Column ID. */
  public final String getLocalId() {
	  // Returns the name field, so getName and getLocalId always agree.
	  return nullToEmpty(this.name);
  }

  public final void setLocalId(String value) {
	  this.name = value;
  }

  /** Column sTO. */
  public final String getTo() {
	  return nullToEmpty(this.summary);
  }

  public final void setTo(String value) {
	  this.summary = value;
  }

  /** Column READ_STATUS. */
  public final String getReadFlag() {
	  // Returns the stored read value as text; nothing here interprets or normalizes it.
	  return nullToEmpty(this.dateEnd);
  }

  public final void setRead(String value) {
	  this.dateEnd = value;
  }

  /** Column MAIL_CLASS. */
  public final String getMessageClass() {
	  return nullToEmpty(this.priority);
  }

  public final void setMessageClass(String value) {
	  this.priority = value;
  }

  /** Column PRIORITY. */
  public final int getImportance() {
	  // Returns index directly, which is 1 when nothing has set it.
	  return this.index;
  }

  public final void setImportance(int value) {
	  this.index = value;
  }

  /** Column FOLDER_NAME. */
  public final String getFolderName() {
	  // Differs from getFolder and getFolderId, which read two other fields.
	  return nullToEmpty(this.senderName);
  }

  public final void setFolderName(String value) {
	  this.senderName = value;
  }

  /** Column COLLECTIONID. */
  public final String getCollectionId() {
	  return nullToEmpty(this.contact);
  }

  public final void setCollectionId(String value) {
	  this.contact = value;
  }

  /** Column TYPEOFSEND. */
  public final short getTypeOfSend() {
	  return this.level;
  }

  public final void setTypeOfSend(short value) {
	  this.level = value;
  }

  /** Column FROM_SEARCH. */
  public final int getFromSearch() {
	  return this.size;
  }

  public final void setFromSearch(int value) {
	  this.size = value;
  }

  /** Column FLAG. */
  public final int getFlagStatus() {
	  return this.order;
  }

  public final void setFlag(int value) {
	  this.order = value;
  }

  /** Column ATT_DETAILS. */
  public final String getAttachmentNames() {
	  // Does not trim, unlike getEmail on the same field, so " x " comes back with its spaces.
	  return nullToEmpty(this.email);
  }

  public final void setAttachmentNames(String value) {
	  this.email = value;
  }

  /** Column TRUNCATED. */
  public final String getBodyTruncated() {
	  return nullToEmpty(this.mimeType);
  }

  public final void setBodyTruncated(String value) {
	  this.mimeType = value;
  }

  /** Column MAIL_SIZE. */
  public final void setMailSize(int value) {
	  this.count = value;
  }

  /** Column DATE. */
  public final long getDate() {
	  return this.lastModified;
  }

  public final void setDate(long value) {
	  this.lastModified = value;
  }

  /** Column SIGNATURE. */
  public final String getSignature() {
	  return nullToEmpty(this.prodId);
  }

  public final void setSignature(String value) {
	  this.prodId = value;
  }

  /** Column GLOBAL_OBJ_ID. */
  public final String getGlobalObjectId() {
	  return nullToEmpty(this.guid);
  }

  public final void setGlobalObjectId(String value) {
	  this.guid = value;
  }

  /** Column ATT_DETAILS (local e-mail rows). */
  public final String getType2() {
	  return nullToEmpty(this.email);
  }

  /**
   * The overload is chosen by argument type: setPriority(2) stores 2 in index, read back by
   * getImportance, while setPriority("2") stores the string in priority, read back by getPriority.
   */
  public final void setPriority(int value) {
	  this.index = value;
  }

  public final void setPriorityLevel(int value) {
	  this.index = value;
  }

  public final void setEstimatedSize(int value) {
	  this.count = value;
  }

  /**
   * Both this and setTimeMillis overwrite the same value that setDate and setLastModified write.
   */
  public final void setDateReceived(long value) {
	  this.lastModified = value;
  }

  public final void setTimeMillis(long value) {
	  this.lastModified = value;
  }

  /** Recipients as buildMimeMessage writes them: the To, Cc and Bcc fields. */
  public final String getToList() {
	  return nullToEmpty(this.summary);
  }

  public final String getCcList() {
	  return nullToEmpty(this.cc);
  }

  public final String getBccList() {
	  return nullToEmpty(this.bcc);
  }

  /** Column FOLDER_ID: the server id of the folder the mail was synced from. */
  public final void setFolderServerId(String folderServerId) {
	  // Writes folderId, declared further down, so getFolderId returns the value; it does not
	  // touch folder, which getFolder reads.
	  this.folderId = folderServerId;
  }

  // Values the parsers and the compose screen carry that no mail column holds.
  private String displayTo = null;

  /**
   * Kept apart from summary, so the displayed To text can differ from the stored To list.
   */
  public final String getDisplayTo() {
	  return nullToEmpty(this.displayTo);
  }

  public final void setDisplayTo(String displayTo) {
	  this.displayTo = displayTo;
  }

  private String categories = null;

  public final String getCategories() {
	  return nullToEmpty(this.categories);
  }

  public final void setCategories(String categories) {
	  this.categories = categories;
  }

  private String folderId = null;

  public final String getFolderId() {
	  return nullToEmpty(this.folderId);
  }

  public final void setFolderId(String folderId) {
	  this.folderId = folderId;
  }

  private String bodyMore = null;

  public final String getBodyMore() {
	  return nullToEmpty(this.bodyMore);
  }

  public final void setBodyMore(String bodyMore) {
	  this.bodyMore = bodyMore;
  }

  private String textBody = null;

  /**
   * Separate from body, so setBody and setBodyContent do not change it.
   */
  public final String getTextBody() {
	  return nullToEmpty(this.textBody);
  }

  public final void setTextBody(String textBody) {
	  this.textBody = textBody;
  }

  private String quotedText = null;

  public final String getQuotedText() {
	  return nullToEmpty(this.quotedText);
  }

  public final void setQuotedText(String quotedText) {
	  this.quotedText = quotedText;
  }

  /**
   * Separate from attachment, so getAttachment and getAttachmentPath hold independent values.
   */
  private String attachmentPath = null;

  public final String getAttachmentPath() {
	  return nullToEmpty(this.attachmentPath);
  }

  public final void setAttachmentPath(String attachmentPath) {
	  this.attachmentPath = attachmentPath;
  }

  private String dateText = null;

  public final String getDateText() {
	  return nullToEmpty(this.dateText);
  }

  public final void setDateText(String dateText) {
	  this.dateText = dateText;
  }

  private String referenceId = null;

  public final String getReferenceId() {
	  return nullToEmpty(this.referenceId);
  }

  public final void setReferenceId(String referenceId) {
	  this.referenceId = referenceId;
  }

  private String originalBody = null;

  public final String getOriginalBody() {
	  return nullToEmpty(this.originalBody);
  }

  private String requiredAttendees = null;

  public final String getRequiredAttendees() {
	  return nullToEmpty(this.requiredAttendees);
  }

  private String optionalAttendees = null;

  public final String getOptionalAttendees() {
	  return nullToEmpty(this.optionalAttendees);
  }

  private String resourceAttendees = null;

  public final String getResourceAttendees() {
	  return nullToEmpty(this.resourceAttendees);
  }

  private String allDayEvent = null;

  public final String getAllDayEvent() {
	  return nullToEmpty(this.allDayEvent);
  }

  public final void setAllDayEvent(String allDayEvent) {
	  this.allDayEvent = allDayEvent;
  }

  /**
   * Distinct from dtstamp above despite the similar name: setDtStamp and setDtstamp write
   * different fields, and each getter reads only its own.
   */
  private String dtStamp = null;

  public final String getDtStamp() {
	  return nullToEmpty(this.dtStamp);
  }

  public final void setDtStamp(String dtStamp) {
	  this.dtStamp = dtStamp;
  }

  /**
   * Not linked to dateEnd; getEndTime and getDateEnd read different fields.
   */
  private String endTime = null;

  public final String getEndTime() {
	  return nullToEmpty(this.endTime);
  }

  public final void setEndTime(String endTime) {
	  this.endTime = endTime;
  }

  private String instanceType = null;

  public final void setInstanceType(String instanceType) {
	  this.instanceType = instanceType;
  }

  private String recurrenceId = null;

  public final void setRecurrenceId(String recurrenceId) {
	  this.recurrenceId = recurrenceId;
  }

  private String responseRequested = null;

  public final String getResponseRequested() {
	  return nullToEmpty(this.responseRequested);
  }

  public final void setResponseRequested(String responseRequested) {
	  this.responseRequested = responseRequested;
  }

  /**
   * Recurrence values are kept as strings exactly as given; nothing here checks that interval,
   * until or occurrences hold numbers or dates.
   */
  private String recurrenceType = null;

  public final String getRecurrenceType() {
	  return nullToEmpty(this.recurrenceType);
  }

  public final void setRecurrenceType(String recurrenceType) {
	  this.recurrenceType = recurrenceType;
  }

  private String recurrenceInterval = null;

  public final String getRecurrenceInterval() {
	  return nullToEmpty(this.recurrenceInterval);
  }

  public final void setRecurrenceInterval(String recurrenceInterval) {
	  this.recurrenceInterval = recurrenceInterval;
  }

  private String recurrenceUntil = null;

  public final String getRecurrenceUntil() {
	  return nullToEmpty(this.recurrenceUntil);
  }

  public final void setRecurrenceUntil(String recurrenceUntil) {
	  this.recurrenceUntil = recurrenceUntil;
  }

  private String recurrenceOccurrences = null;

  public final String getRecurrenceOccurrences() {
	  return nullToEmpty(this.recurrenceOccurrences);
  }

  public final void setRecurrenceOccurrences(String recurrenceOccurrences) {
	  this.recurrenceOccurrences = recurrenceOccurrences;
  }

  private String weekOfMonth = null;

  public final String getWeekOfMonth() {
	  return nullToEmpty(this.weekOfMonth);
  }

  public final void setWeekOfMonth(String weekOfMonth) {
	  this.weekOfMonth = weekOfMonth;
  }

  private String dayOfMonth = null;

  public final String getDayOfMonth() {
	  return nullToEmpty(this.dayOfMonth);
  }

  public final void setDayOfMonth(String dayOfMonth) {
	  this.dayOfMonth = dayOfMonth;
  }

  private String dayOfWeek = null;

  public final String getDayOfWeek() {
	  return nullToEmpty(this.dayOfWeek);
  }

  public final void setDayOfWeek(String dayOfWeek) {
	  this.dayOfWeek = dayOfWeek;
  }

  private String monthOfYear = null;

  public final String getMonthOfYear() {
	  return nullToEmpty(this.monthOfYear);
  }

  public final void setMonthOfYear(String monthOfYear) {
	  this.monthOfYear = monthOfYear;
  }

  private String sensitivity = null;

  public final String getSensitivity() {
	  return nullToEmpty(this.sensitivity);
  }

  public final void setSensitivity(String sensitivity) {
	  this.sensitivity = sensitivity;
  }

  private String busyStatus = null;

  public final String getBusyStatus() {
	  return nullToEmpty(this.busyStatus);
  }

  public final void setBusyStatus(String busyStatus) {
	  this.busyStatus = busyStatus;
  }

  /**
   * Separate from timezone: getTimeZone and getTimezone read different fields, so a value set
   * through one name is not seen by the other.
   */
  private String timeZone = null;

  public final String getTimeZone() {
	  return nullToEmpty(this.timeZone);
  }

  public final void setTimeZone(String timeZone) {
	  this.timeZone = timeZone;
  }

  /** Body type from the server (1 plain, 2 HTML, 3 RTF, 4 MIME). */
  private int nativeBodyType = 0;

  public final void setNativeBodyType(int nativeBodyType) {
	  this.nativeBodyType = nativeBodyType;
  }

  /** Kind of outgoing mail (5 = forward with the original body appended). */
  private int mailType = 0;

  /**
   * Returns 0 until setMailType is called.
   */
  public final int getMailType() {
	  return this.mailType;
  }

  public final void setMailType(int mailType) {
	  this.mailType = mailType;
  }

  /**
   * Writes the same body field as setBody, so getBody returns whichever was set last.
   */
  public final void setBodyContent(String bodyContent) {
	  this.body = bodyContent;
  }
}
