/*
 * Stores a reference to a host Channel as XML attributes and turns those attributes back into a
 * Channel. When the class loads, reflection checks which channel lookup the host offers. If a
 * four-argument getChannel plus group and country accessors exist, the mode is MODE2_2_1;
 * otherwise the mode is MODE2_2 with a two-argument lookup. getChannel and xmlExport both branch
 * on this mode, so the attributes written match the lookup that will later read them.
 */
package dalnovan.data;

import devplugin.Channel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import dalnovan.DalnoVan;

public class ChannelDesc extends XmlNode {

    Channel c=null;
    
    
    public ChannelDesc() {
    
    }
    
    public ChannelDesc(Channel c) {
        this.c=c;
    }
    
    /**
     * Resolves the channel lazily from the stored attributes and caches it. Reflection failures
     * are swallowed and leave the channel null, so a later call tries again. In MODE2_2 the
     * attributes used are service and id; in MODE2_2_1 they are service, group, country and id,
     * passed in that order.
     */
    public Channel getChannel() {
        if (c==null) {
            if (mode==MODE2_2) {
                String serviceId=getAttr("service");
                String channelId=getAttr("id");
                
                try {
                    c=(Channel)getChannelMethod2_2.invoke(null, new Object[] {serviceId,channelId});
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
                
            }
            else {
                if (mode==MODE2_2_1) {
                    String serviceId=getAttr("service");
                    String groupId=getAttr("group");
                    String countryId=getAttr("country");
                    String channelId=getAttr("id");
                    
                    try {
                        c=(Channel)getChannelMethod2_2_1.invoke(null, new Object[] {serviceId,groupId,countryId,channelId});
                    } catch (IllegalArgumentException e) {
                    } catch (IllegalAccessException e) {
                    } catch (InvocationTargetException e) {
                    }
                }
            }
        }
        return c;
    }
    

    /**
     * A description without a channel exports only the inherited data. In MODE2_2_1 the group and
     * country are written when the reflective calls succeed; if they fail, service and id are
     * still written.
     */
    public void xmlExport() {
        super.xmlExport();
        if (c==null) return;
        switch (mode) {
        // The service attribute holds the data service's class name, which is the first argument
        // passed to the lookup in getChannel.
        case MODE2_2: setAttr("service", c.getDataService().getClass().getName());
                      setAttr("id",c.getId());
                      break;
        case MODE2_2_1:
            try {
                Object channelgroup=getGroup2_2_1.invoke(c);
                String groupid=(String)getGroupId2_2_1.invoke(channelgroup);
                String countryid=(String)getCountryId2_2_1.invoke(c);
                setAttr("group",groupid);
                setAttr("country",countryid);
            } catch (Exception e) {}

            setAttr("service", c.getDataService().getClass().getName());
            setAttr("id",c.getId());
            break;
        }
        
    }
    /**
     * Reflective handles found once in the static block and shared by all instances; the handles
     * for the mode not in use stay null.
     */
    private static Method  getChannelMethod2_2=null,
                           getChannelMethod2_2_1=null,
                           getGroup2_2_1=null,
                           getGroupId2_2_1=null,
                           getCountryId2_2_1=null;
                
    private final static int MODE2_2=1,MODE2_2_1=2;
    private static int mode=0;
    // detect which channel interface the running host application offers
    static{
        try {
            Channel.class.getMethods();
            getChannelMethod2_2_1=Channel.class.getMethod("getChannel",new Class[] {String.class,String.class,String.class,String.class});
            Class ChannelGroupClass=Class.forName("devplugin.ChannelGroup");
            getGroup2_2_1=Channel.class.getMethod("getGroup",new Class[]{});
            getGroupId2_2_1=ChannelGroupClass.getMethod("getId",new Class[]{});
            getCountryId2_2_1=Channel.class.getMethod("getCountry",new Class[]{});
            mode=MODE2_2_1;
        } catch (NoSuchMethodException nsme) {
        } catch (ClassNotFoundException cnfe) {
        }
        
        if (mode==0) {
            mode=MODE2_2;
            try {
                getChannelMethod2_2=Channel.class.getMethod("getChannel",new Class[] {String.class,String.class});
            
            } catch (NoSuchMethodException nsme2) {
                DalnoVan.mLog.warning("unknown channel interface");
            
            }
        }

        
    }
    
}
