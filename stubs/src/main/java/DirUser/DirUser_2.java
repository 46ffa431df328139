// Stand-in for the platform directory library's DirUser_2 (package DirUser): the directory of managers
// and assistants. It answers from, and writes to, <stubs.data>/directory.xml (system property
// stubs.data, default stubs/data). Every call reads the file afresh, so a write is seen at once.
// The dial rules it hands out are the ones kept in the configuration database's data file.
//
// File shape:
//   <directory>
//     <user id="mgr1" name="..." locale="" role="manager" password="(encoded)" pin="(encoded)">
//       <assistant id="asst1"/>                          (managers only)
//       <blob name="ServiceData"><![CDATA[...]]></blob>  (opaque to the directory)
//       <blob name="DeviceData"><![CDATA[...]]></blob>
//     </user>
//     <appuser id="IPMASysUser"><device name="..."/></appuser>
//   </directory>
package DirUser;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DirUser_2
{
    private static final Object fileLock = new Object();

    public DirUser_2()
    {
    }

    /** The managers and assistants whose id equals userId (ignoring case); "" gives all of them. */
    public IPMAInfo getIPMAUsers(String userId) throws IOException
    {
        IPMAInfo info = new IPMAInfo();
        Document doc = load();
        NodeList users = doc.getElementsByTagName("user");
        for (int i = 0; i < users.getLength(); i++)
        {
            Element user = (Element) users.item(i);
            String id = user.getAttribute("id");
            if (userId.length() != 0 && !id.equalsIgnoreCase(userId))
                continue;
            UserHandle handle = new UserHandle(id);
            Hashtable blobs = new Hashtable();
            NodeList blobNodes = user.getElementsByTagName("blob");
            for (int j = 0; j < blobNodes.getLength(); j++)
            {
                Element blob = (Element) blobNodes.item(j);
                blobs.put(blob.getAttribute("name"),
                          new DirConfigParamRecord(blob.getTextContent().getBytes(StandardCharsets.UTF_8)));
            }
            if ("manager".equals(user.getAttribute("role")))
            {
                Vector assistants = new Vector();
                NodeList asstNodes = user.getElementsByTagName("assistant");
                for (int j = 0; j < asstNodes.getLength(); j++)
                    assistants.addElement(((Element) asstNodes.item(j)).getAttribute("id"));
                info.getManagerInfoTable().put(id, new IPMAManagerInfo(handle, user.getAttribute("name"),
                        user.getAttribute("locale"), blobs, assistants));
            }
            else if ("assistant".equals(user.getAttribute("role")))
            {
                info.getAssistantInfoTable().put(id, new IPMAAssistantInfo(handle, user.getAttribute("name"),
                        user.getAttribute("locale"), blobs));
            }
        }
        return info;
    }

    /** Element 0 tells whether more managers exist than returned ("false" here: all are returned); then one entry per manager. */
    public Vector getAllARTMAManagers() throws IOException
    {
        Vector result = new Vector();
        result.addElement(new DirUserInfo("false"));
        NodeList users = load().getElementsByTagName("user");
        for (int i = 0; i < users.getLength(); i++)
        {
            Element user = (Element) users.item(i);
            if ("manager".equals(user.getAttribute("role")))
                result.addElement(new DirUserInfo(user.getAttribute("id")));
        }
        return result;
    }

    /**
     * The dial rules, one record "beginsWith|numDigits|digitsToRemove|prefix" each, in the order of
     * their numbers; null when none are configured. They are kept with the configuration database's
     * data: section [dialRules] of <stubs.data>/configdb.properties, lines "<n>=<record>".
     */
    public String[] getDialRules() throws IOException
    {
        File file = new File(System.getProperty("stubs.data", "stubs/data"), "configdb.properties");
        StringBuffer section = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
        {
            String trimmed = line.trim();
            if (trimmed.startsWith("["))
            {
                if (section != null)
                    break;
                if (trimmed.equals("[dialRules]"))
                    section = new StringBuffer();
            }
            else if (section != null)
            {
                section.append(line).append('\n');
            }
        }
        if (section == null)
            return null;
        Properties rules = new Properties();
        rules.load(new StringReader(section.toString()));
        if (rules.isEmpty())
            return null;
        TreeMap ordered = new TreeMap();
        for (Object key : rules.keySet())
            ordered.put(Integer.valueOf(((String) key).trim()), rules.get(key));
        return (String[]) ordered.values().toArray(new String[0]);
    }

    /** True when the user exists and its attribute (e.g. password, pin) equals value exactly. */
    public boolean compareAttribute(String userId, String attribute, String value) throws IOException
    {
        Element user = findUser(load(), userId);
        return user != null && user.hasAttribute(attribute) && user.getAttribute(attribute).equals(value);
    }

    /** Replaces (or adds) the user's named blob. Returns false when the user does not exist. */
    public boolean setBlobData(String userId, String blobName, byte[] value) throws IOException
    {
        synchronized (fileLock)
        {
            Document doc = load();
            Element user = findUser(doc, userId);
            if (user == null)
                return false;
            Element blob = null;
            NodeList blobNodes = user.getElementsByTagName("blob");
            for (int j = 0; j < blobNodes.getLength(); j++)
            {
                if (blobName.equals(((Element) blobNodes.item(j)).getAttribute("name")))
                    blob = (Element) blobNodes.item(j);
            }
            if (blob == null)
            {
                blob = doc.createElement("blob");
                blob.setAttribute("name", blobName);
                user.appendChild(blob);
            }
            while (blob.getFirstChild() != null)
                blob.removeChild(blob.getFirstChild());
            blob.appendChild(doc.createCDATASection(new String(value, StandardCharsets.UTF_8)));
            save(doc);
            return true;
        }
    }

    /** Records the devices that the application user controls, replacing the earlier list. */
    public void setControlledDevices(String appUserId, Vector deviceNames) throws IOException
    {
        synchronized (fileLock)
        {
            Document doc = load();
            Element appUser = null;
            NodeList appUsers = doc.getElementsByTagName("appuser");
            for (int i = 0; i < appUsers.getLength(); i++)
            {
                if (appUserId.equalsIgnoreCase(((Element) appUsers.item(i)).getAttribute("id")))
                    appUser = (Element) appUsers.item(i);
            }
            if (appUser == null)
            {
                appUser = doc.createElement("appuser");
                appUser.setAttribute("id", appUserId);
                doc.getDocumentElement().appendChild(appUser);
                doc.getDocumentElement().appendChild(doc.createTextNode("\n"));
            }
            while (appUser.getFirstChild() != null)
                appUser.removeChild(appUser.getFirstChild());
            for (int i = 0; i < deviceNames.size(); i++)
            {
                Element device = doc.createElement("device");
                device.setAttribute("name", (String) deviceNames.elementAt(i));
                appUser.appendChild(device);
            }
            save(doc);
        }
    }

    private static Element findUser(Document doc, String userId)
    {
        NodeList users = doc.getElementsByTagName("user");
        for (int i = 0; i < users.getLength(); i++)
        {
            Element user = (Element) users.item(i);
            if (user.getAttribute("id").equalsIgnoreCase(userId))
                return user;
        }
        return null;
    }

    private static File dataFile()
    {
        return new File(System.getProperty("stubs.data", "stubs/data"), "directory.xml");
    }

    private static Document load() throws IOException
    {
        synchronized (fileLock)
        {
            try
            {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile());
            }
            catch (IOException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                throw new IOException("Cannot read " + dataFile() + ": " + e, e);
            }
        }
    }

    private static void save(Document doc) throws IOException
    {
        try
        {
            doc.setXmlStandalone(true);
            TransformerFactory.newInstance().newTransformer()
                    .transform(new DOMSource(doc), new StreamResult(dataFile()));
        }
        catch (Exception e)
        {
            throw new IOException("Cannot write " + dataFile() + ": " + e, e);
        }
    }
}
