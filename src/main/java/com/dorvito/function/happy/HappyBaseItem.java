/*
 * Serializable record for one set of happy base answers: six text fields from person to hobby tied
 * to a username, plus a server hb_id, a local id, a time and a flag. HappyManager fills these from
 * the hb_ fields and sets flag to 0 for server data.
 */
package com.dorvito.function.happy;

import java.io.Serializable;

public class HappyBaseItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String username;
    public String person;
    public String family;
    public String friend;
    public String help;
    public String money;
    public String hobby;
    public int flag;
    public int id;
    public int hb_id;
    public String time;

    public HappyBaseItem() {
    }

    /**
     * Arguments come ids first and flag last, not in field order.
     */
    public HappyBaseItem(int id, int hb_id, String username, String person, String family,
                         String friend, String help, String money, String hobby, String time,int flag) {
        this.username = username;
        this.person = person;
        this.family = family;
        this.friend = friend;
        this.help = help;
        this.money = money;
        this.hobby = hobby;
        this.flag = flag;
        this.id = id;
        this.hb_id = hb_id;
        this.time = time;
    }

}
