// Stand-in for the Easemob chat SDK's MessageBody: the body of an EMMessage (only text bodies here).
package com.easemob.chat;

public abstract class MessageBody {
}
