package com.evnolin.plancentralpub.classes;

/**
 * One chat in the chat list, read from the server's JSON by field name. type is "0" plan, "1"
 * private, "2" group; unread is the count of unread messages.
 */
public class ChatListObject {
    public String id;
    public String planId;
    public String type;
    public String name;
    public String mess;
    public String messImg;
    public String date;
    public String unread;
    public String online;
}
