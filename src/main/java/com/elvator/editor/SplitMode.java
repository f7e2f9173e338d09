/*
 * A named set of separator characters, shown in lists with its enabled state and turned by getReg
 * into a regex character class that matches any one of them. getItem, getDescription and
 * getSpeakString supply the title, the description and the spoken text, and the no-arg constructor
 * and setters let fastjson rebuild it, with PROPERTY_FILTER limiting what is written.
 */
package com.elvator.editor;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.elvator.common.ListItem;
import com.elvator.common.DeviceInfo;

import java.util.regex.Pattern;

public class SplitMode extends ListItem {
    // Only name, seperator and valid are kept when serializing
    public static final PropertyFilter PROPERTY_FILTER=new PropertyFilter() {
        @Override
        public boolean apply(Object object,
                             String name, Object value) {
            // fastjson writes a property only when apply returns true; domain fails the match, so
            // a rebuilt instance keeps its default of false.
            return Pattern.matches("^(name|seperator|valid)$", name);
        }
    };

    private String name;
    private String seperator;
    private boolean domain;
    /**
     * New instances start enabled until setValid changes it.
     */
    private boolean valid=true;

    public SplitMode() {
        super();
    }

    public SplitMode(String name, String seperator, boolean domain) {
        super();
        this.name = name;
        this.seperator = seperator;
        this.domain = domain;
    }

    @Override
    protected String getDescription()
    {
        return (valid?"已启用。":"未启用。")+this.seperator;
    }

    @Override
    protected String getItem()
    {
        return this.name;
    }

    public String getName() {
        return name;
    }

    public String getReg()
    {
        // A newline is always placed in the class so line breaks also split, and is added only
        // when the separator does not already hold one.
        String str=(seperator.contains("\n")?seperator:seperator+"\n");
        // Backslash comes first so the backslashes inserted for later characters are not escaped
        // again, and escaping "-" and "^" stops them forming a range or negating the class; for
        // example ".-" becomes the pattern [\.\-] with a literal newline inside the brackets.
        String[] specials={"\\", "$", "(", ")", "*", "+", "-", ".", "[", "]", "?", "^", "{", "}", "|"};
        for(int i=0; i<specials.length; ++i) {
            final String s=specials[i];
            if(str.contains(s)) str=str.replace(s, "\\"+s);
        }
        str = "["+str+"]";
        return str;
    }

    public String getSeperator() {
        return seperator;
    }

    @Override
    protected String getSpeakString()
    {
        StringBuilder builder=new StringBuilder();
        builder.append(this.name).append(",").append(valid?"已启用":"已停用").append(",");
        // Spells the separator one character at a time through DeviceInfo.formatForSpeech.
        for(int i=0; i<this.seperator.length(); ++i) {
            builder.append(DeviceInfo.formatForSpeech(seperator.charAt(i)));
        }
        return builder.toString();
    }

    public boolean isDomain() {
        return domain;
    }

    public boolean isValid() {
        return valid;
    }

    public void setDomain(boolean domain) {
        this.domain = domain;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeperator(String seperator) {
        this.seperator = seperator;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
