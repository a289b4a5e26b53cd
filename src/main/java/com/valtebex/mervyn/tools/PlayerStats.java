package com.valtebex.mervyn.tools;

/**
 * Holds one player's id, name, rank, right-answer count and longest streak, all defaulting to zero
 * or null. Both the top-scores download and the stored-stats loader build instances through the
 * five-argument constructor, whose argument order is id, name, rank, counter, longest sequence.
 */
public class PlayerStats {

    int     value_rank = 0,
            value_counter_right_question =0,
            value_longuest_sequence = 0;

    String  id,
            name;

    public PlayerStats(){

    }

    public PlayerStats(String id,String name,int value_rank,int value_counter_right_question,int value_longuest_sequence){
        this.id = id;
        this.name = name;
        this.value_rank = value_rank;
        this.value_counter_right_question = value_counter_right_question;
        this.value_longuest_sequence = value_longuest_sequence;
    }

    public int     getValue_rank(){return  value_rank;}
    public void     setValue_rank(int value){this.value_rank = value;}
    public int     getValue_longuest_sequence(){return  value_longuest_sequence;}
    public void     setValue_longuest_sequence(int value){this.value_longuest_sequence = value;}
    public int     getValue_counter_right_question(){return  value_counter_right_question;}
    public void     setValue_counter_right_question(int value){this.value_counter_right_question = value;}
    public String     getId(){return  id;}
    public void     setId(String value){this.id = value;}
    public String     getName(){return  name;}
    public void     setName(String value){this.name = value;}
}
