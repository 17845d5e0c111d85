/*
 * Serializable wrapper that holds a list of Numberbean entries.
 */
package qi.saoma.com.barcodereader.bean;

import java.io.Serializable;
import java.util.List;

public class Info implements Serializable {
    public List<Numberbean> mlist;
}
