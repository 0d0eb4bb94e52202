package com.galmeren.eas.mail;


/**
 * Mutable holder for one mail or calendar item. String getters never return null: an unset or null
 * field reads as "", so "unset" and "set to empty" look the same. getGuid is the one exception.
 */
public final class MailMessage {

	final char separator = '\u0020';

	private String id = null;

	private String name = null;

  private String summary = null;
  
  private String description = null;

  private String location = null;

  private String organizer = null;
	
  private String startTime = null;
  
  /**
   * -1 means "not set"; the getter returns it unchanged, so callers must check for it.
   */
  private long lastModified = -1;

  private String uid = null;

  private String dateEnd = null;

  private String status = null;

  private String category = null;

  private String priority = null;

  private int count = 0;
  
  private String email = null;

  private String phone = null;
  
  private String subject = null;
  
  private String sender = null;

  private String recipient = null;

  private String body = null;
 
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

  private String mimeType = null;

  private String charset = null;
  
  private int version = 0;
  
  private String timezone = null;
  
  /**
   * Starts at 1, not 0, unlike the other int counters here.
   */
  private int index = 1;

  private String rrule = null;
 
  private String dtstamp = null;
  
  private String created = null;
  
  private String modified = null;
  
  private String type = null;
  
  private String prodId = null;
  
  private int sequence = 0;
  
  private String contact = null;
  
  /**
   * -1 means "not set", as with lastModified and order.
   */
  private short level = -1;

  private String cc = null;

  private int size = 0;
  
  private String senderName = null;

  /**
   * -1 means "not set"; callers cannot tell it from an explicit -1.
   */
  private int order = -1;

  private String host = null;
  
  private String guid = null;

  public MailMessage() {
		
	} 
  
  /**
   * Maps null to "" so callers can call String methods on any getter result without a null check.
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
		    
		    
		    /**
		     * Unlike the other String getters, this returns the raw field, so it is null until
		     * setGuid is called with a value.
		     */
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
  
  
  /**
   * StartTimeComparator compares this value, so an unset start time ("") sorts before any set one.
   */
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
   * Trims on read only. The stored value keeps its spaces, so "  a@b  " is stored as given and
   * read back as "a@b".
   */
  public final String getEmail() {
	  return nullToEmpty(this.email).trim();
}

  public final void setEmail(String email) {
	  this.email = email;
}
  
  
  /**
   * Trims on read, like getEmail; the raw value stays in the field.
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
  
}
