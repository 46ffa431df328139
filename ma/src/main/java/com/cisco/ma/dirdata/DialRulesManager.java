package com.cisco.ma.dirdata;

import java.util.Vector;

/**
 * Turns a number as a user typed it into a dialable one: separators are dropped (only digits, *
 * and # stay), then the first rule, in the order added, that matches is applied; with no match
 * the digits are returned as they are.
 */
public class DialRulesManager
{
    private final Vector dialRules = new Vector();

    public DialRulesManager()
    {
    }

    public synchronized void addDialRule(DialRule dialRule)
    {
        dialRules.addElement(dialRule);
    }

    public synchronized String translateString(String number)
    {
        StringBuffer digits = new StringBuffer();
        for (int i = 0; i < number.length(); i++)
        {
            char c = number.charAt(i);
            if ((c >= '0' && c <= '9') || c == '*' || c == '#')
                digits.append(c);
        }
        String typed = digits.toString();
        for (int i = 0; i < dialRules.size(); i++)
        {
            DialRule rule = (DialRule) dialRules.elementAt(i);
            if (rule.matches(typed))
                return rule.apply(typed);
        }
        return typed;
    }
}
