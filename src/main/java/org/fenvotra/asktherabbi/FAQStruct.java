/*
 * Holds one FAQ item; toString gives the title, which list adapters display.
 */
package org.fenvotra.asktherabbi;

public class FAQStruct {
    public String name = "";
    public String descr = "";
    public String link = "";

    @Override
    public String toString(){
        return this.name;
    }
}
