/*
 * Gives the service implementation a top-level class name, adding no members of its own.
 */
import com.cisco.ma.service.MAServiceImpl;

public class MAService extends MAServiceImpl
{
}
