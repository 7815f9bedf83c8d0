/*
 * Holds one search outcome as an int flag, a nature string and a list of SearchResultList entries,
 * filled through a constructor or the setters and read back through the getters.
 */
package com.drabetia.dictionary.english;

import java.util.ArrayList;

public class SearchResults {
    /**
     * Stays -1 unless the three-argument constructor or setFlag supplies a value.
     */
    private int flag = -1;
    /**
     * Stays empty when the list-only constructor is used.
     */
    private String nature = "";
    private ArrayList<SearchResultList> list = null;   
        
    public SearchResults( int flag, String nature, ArrayList<SearchResultList> list ) {
        setFlag( flag );
        setNature( nature );
        setList( list );       
    }
    public SearchResults( String nature, ArrayList<SearchResultList> list ) {
        setNature( nature );
        setList( list );       
    }
    public SearchResults( ArrayList<SearchResultList> list ) {
        setList( list );       
    }
    public int getFlag()
    {
        return this.flag;
    }

    public void setFlag( int flag )
    {
         this.flag = flag;
    }
    
    public String getNature()
    {
        return this.nature;
    }

    public void setNature( String nature )
    {
         this.nature = nature;
    }     
   
    public ArrayList<SearchResultList> getList()
    {
        // Returns the stored reference itself, so changes a caller makes to this list are seen by
        // this object.
        return this.list;
    }

    public void setList( ArrayList<SearchResultList> list )
    {
         this.list = list;
    }
}
