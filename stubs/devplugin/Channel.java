// Stands in for the TV-Browser host: a channel, found again by service, group, country and id.
package devplugin;

import java.util.ArrayList;
import java.util.List;

public class Channel {

    private static final List<Channel> channels = new ArrayList<Channel>();

    private final Object dataService;
    private final ChannelGroup group;
    private final String country, id, name;

    public Channel(Object dataService, ChannelGroup group, String country, String id, String name) {
        this.dataService = dataService;
        this.group = group;
        this.country = country;
        this.id = id;
        this.name = name;
    }

    /** Host side: makes the channel known to getChannel. */
    public static synchronized void register(Channel c) {
        channels.add(c);
    }

    /** The registered channel with these keys, null if unknown; a null group or country matches any. */
    public static synchronized Channel getChannel(String dataServiceClassName, String groupId,
            String country, String id) {
        for (Channel c : channels) {
            if (c.dataService.getClass().getName().equals(dataServiceClassName) && c.id.equals(id)
                    && (groupId == null || (c.group != null && groupId.equals(c.group.getId())))
                    && (country == null || country.equals(c.country)))
                return c;
        }
        return null;
    }

    public String getName() { return name; }

    public String getId() { return id; }

    public String getCountry() { return country; }

    public ChannelGroup getGroup() { return group; }

    /** An object whose class name is the service id. */
    public Object getDataService() { return dataService; }

    public String toString() { return name; }
}
