/*
 * Builds an in-memory tree of project data by running SQL through the session: one project row,
 * its states, each state's processes and their linked processes, plus group access grants and
 * approve and notify lists. fetchProjectData drives the walk and calls the private helpers in a
 * fixed order. Each helper builds a query and runs it; on a failed query it prints the error and
 * keeps what it already has. Rows become objects through processResultRow, which hands each
 * non-null column to addData as a string. getDataType picks the subclass for a row from a type
 * column, using the lazily built static s_typeMap.
 */
package com.lanravo.babbage.data;

import com.ca.cmsdk.CmsdkException;
import com.ca.cmsdk.SqlQuery;
import com.ca.cmsdk.internal.comm.CmsdkFatalCommException;
import com.ca.cmsdk.internal.comm.CmsdkNonFatalCommException;
import com.ca.cmsdk.session.Session;
import com.ca.cmsdk.util.ContainerResultSet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;

public class DataLoader {
    /**
     * Session that every query in this class runs under; the constructor sets it once.
     */
    private Session m_session;
    /**
     * Shared formatter for date columns; with no pattern given it uses the default locale's short
     * date and time style.
     */
    private static DateFormat s_dateFormat = new SimpleDateFormat();
    /**
     * Maps a PROCESSTYPE value to the subclass to build; null until the first getDataType call
     * fills it.
     */
    private static Hashtable<String,Class> s_typeMap;
    
    public DataLoader(Session session) {
        m_session = session;
    }

    /**
     * Only the two types that carry extra lists get subclasses; every other process type falls
     * back to the default class the caller passes.
     */
    private void createTypeMap() {
        s_typeMap = new Hashtable<String,Class>();
        
        s_typeMap.put("ApproveProcess", ApproveProcessData.class);
        s_typeMap.put("NotifyProcess", NotifyProcessData.class);
    }
    
    /**
     * Copies one row into db as name and string pairs, in the order of the result set's columns.
     * Null values are skipped, so db cannot tell a SQL NULL from an absent column. Calendar values
     * are formatted as text; everything else uses toString.
     */
    private void processResultRow(ContainerResultSet rs, int row, DataBase db) throws CmsdkFatalCommException, CmsdkNonFatalCommException {
        String [] colNames = rs.getColumnNames();
        for (int c = 0; c < colNames.length; c++) {
            Object obj = rs.getObject(row, colNames[c]);
            if (obj != null) {
                if (obj instanceof GregorianCalendar) {
                    db.addData(colNames[c], s_dateFormat.format(((GregorianCalendar)obj).getTime()));
                }
                else {
                    db.addData(colNames[c], obj.toString());
                }
            }
        }
    }

    /**
     * Turns one access row into grants: each column whose name ends in ACCESS and holds exactly Y
     * records the row's group under that column name. For example, READACCESS = Y for group G
     * calls addAccess("READACCESS", "G"), while N, y or null adds nothing. A row with no group
     * name is ignored whole.
     */
    private void processAccessResultRow(ContainerResultSet rs, int row, DataBase db) throws CmsdkFatalCommException, CmsdkNonFatalCommException {
        String ugroupName = rs.getString(row, "USERGROUPNAME");
        if (ugroupName == null) {
            return;
        }
        String [] colNames = rs.getColumnNames();
        for (int c = 0; c < colNames.length; c++) {
            if (colNames[c].endsWith("ACCESS")) {
                String access = rs.getString(row, colNames[c]);
                if (access != null && access.equals("Y")) {
                    db.addAccess(colNames[c], ugroupName);
                }
            }
        }
    }
    
    /**
     * The outer joins leave the group name or the user name null on a row; each non-empty one is
     * added, so a row holding both adds two entries.
     */
    private void processApprovalResultRow(ContainerResultSet rs, int row, ApproveProcessData ap) throws CmsdkFatalCommException, CmsdkNonFatalCommException {
        String name = rs.getString(row, "USERGROUPNAME");
        if (name != null && name.length() > 0) {
            ap.addApprove(name);
        }
        name = rs.getString(row, "USERNAME");
        if (name != null && name.length() > 0) {
            ap.addApprove(name);
        }
    }

    /**
     * Same rules as the approval version, but feeds the notify list.
     */
    private void processNotifyResultRow(ContainerResultSet rs, int row, NotifyProcessData np) throws CmsdkFatalCommException, CmsdkNonFatalCommException {
        String name = rs.getString(row, "USERGROUPNAME");
        if (name != null && name.length() > 0) {
            np.addNotify(name);
        }
        name = rs.getString(row, "USERNAME");
        if (name != null && name.length() > 0) {
            np.addNotify(name);
        }
    }
    
    /**
     * Reads typeCol of the row and looks the value up in s_typeMap; a null value, an unmapped
     * value or a read error all yield defaultType. For example, PROCESSTYPE NotifyProcess yields
     * NotifyProcessData, while CheckInProcess yields defaultType.
     */
    private Class getDataType(Class defaultType, String typeCol, ContainerResultSet rs, int row) {
        if (s_typeMap == null) {
            createTypeMap();
        }
        
        try {
            String typeVal = rs.getString(row, typeCol);
            if (typeVal == null) {
                return defaultType;
            }
            Class type = s_typeMap.get(typeVal);
            if (type == null) {
                return defaultType;
            }
            return type;
        } catch (CmsdkNonFatalCommException e) {
            e.printStackTrace();
        }
        return defaultType;
    }
    
    /**
     * Every row becomes an instance of defaultType, since no type column is consulted.
     */
    private List<DataBase> fetchData(String sql, Class defaultType) {
        return fetchData(sql, defaultType, null);
    }
    
    /**
     * Runs sql and builds one object per row, in result order; when typeCol is set, getDataType
     * chooses each row's class. A failed query gives an empty list, and an exception stops the
     * loop and returns the objects built so far.
     */
    private List<DataBase> fetchData(String sql, Class defaultType, String typeCol) {
        List<DataBase> ret = new ArrayList<DataBase>();
        
        try {
            SqlQuery query = new SqlQuery(m_session);
            query.setBypassAccess();
            query.setStatement(sql);
            query.executeQuery();
            if (query.isOk()) {
                ContainerResultSet rs = query.getResultSet();
                for (int r = 0; r < rs.getRowCount(); r++) {
                    Class dataType = defaultType;
                    if (typeCol != null) {
                        dataType = getDataType(defaultType, typeCol, rs, r);
                    }
                    
                    // Reflection needs a public no-argument constructor, and the cast fails for a
                    // class not derived from DataBase.
                    DataBase db = (DataBase)dataType.newInstance();
                    
                    processResultRow(rs, r, db);
                    ret.add(db);
                }
            }
            else {
                System.out.println("Query '" + sql + "' failed:");
                System.out.println(query.getErrMsg());
            }
        } catch (CmsdkException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        
        return ret;
    }

    /**
     * Fills an existing db from a query that must return exactly one row; with zero or several
     * rows db is left untouched and only the count is printed.
     */
    private void fetchData(String sql, DataBase db) {
        try {
            SqlQuery query = new SqlQuery(m_session);
            query.setBypassAccess();
            query.setStatement(sql);
            query.executeQuery();
            if (query.isOk()) {
                ContainerResultSet rs = query.getResultSet();
                if (rs.getRowCount() == 1) {
                    processResultRow(rs, 0, db);
                }
                else {
                    System.out.println("Query returned no rows or more than one row (" + rs.getRowCount() + ")");
                }
            }
            else {
                System.out.println("Query '" + sql + "' failed:");
                System.out.println(query.getErrMsg());
            }
        } catch (CmsdkException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the type-specific table for a process that already holds its id. The user table is
     * joined twice, so the creator and modifier names arrive as CREATORNAME and MODIFIERNAME next
     * to the table's own columns. Because this goes through the single-row fetch, a process with
     * no row in tableName gets no extra data.
     */
    private void fetchProcessData(DataBase db, String tableName) {
        String sql = "SELECT uc.username as CREATORNAME, um.username as MODIFIERNAME, p.* FROM " + tableName + " p, harallusers uc, harallusers um WHERE p.processobjid = " + db.getId() + " AND uc.usrobjid = p.creatorid AND um.usrobjid = p.modifierid";
        fetchData(sql, db);
    }
    
    /**
     * Loads grants for one object: the rows of table whose pk column equals db's id, joined to
     * group names, each passed to processAccessResultRow.
     */
    private void fetchAccessData(String table, String pk, DataBase db) {
        String sql = "SELECT g.usergroupname, a.* FROM " + table + " a, harusergroup g WHERE " + pk + "=" + db.getId() + " AND a.usrgrpobjid = g.usrgrpobjid";
        try {
            SqlQuery query = new SqlQuery(m_session);
            query.setBypassAccess();
            query.setStatement(sql);
            query.executeQuery();
            if (query.isOk()) {
                ContainerResultSet rs = query.getResultSet();
                for (int r = 0; r < rs.getRowCount(); r++) {
                    processAccessResultRow(rs, r, db);
                }
            }    
            else {
                System.out.println("Query '" + sql + "' failed:");
                System.out.println(query.getErrMsg());
            }
        } catch (CmsdkException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Loads grants for many objects in one query. It selects every row whose pk2 column equals
     * objid, then routes each row to the object in dbs keyed by that row's pk column. A row whose
     * key has no entry is reported and skipped.
     */
    private void fetchAccessData(String table, String pk, String pk2, long objid, Hashtable<Long,DataBase> dbs) {
        String sql = "SELECT g.usergroupname, a.* FROM " + table + " a, harusergroup g WHERE a." + pk2 + " = " + objid + " AND a.usrgrpobjid = g.usrgrpobjid";
        try {
            SqlQuery query = new SqlQuery(m_session);
            query.setBypassAccess();
            query.setStatement(sql);
            query.executeQuery();
            if (query.isOk()) {
                ContainerResultSet rs = query.getResultSet();
                for (int r = 0; r < rs.getRowCount(); r++) {
                    // Column names are read upper case here, as elsewhere in this class, so pk is
                    // upper-cased; the int widens to long so the lookup autoboxes to a Long key
                    // matching dbs.
                    long id = rs.getInt(r, pk.toUpperCase());
                    DataBase db = dbs.get(id);
                    if (db != null) {
                        processAccessResultRow(rs, r, db);
                    }
                    else {
                        System.out.println("WARNING: " + pk + " " + id + " not found in " + table);
                    }
                }
            }    
            else {
                System.out.println("Query '" + sql + "' failed:");
                System.out.println(query.getErrMsg());
            }
        } catch (CmsdkException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Fills the approve list of ap from its approve-list rows; the outer joins keep rows that name
     * only a user or only a group.
     */
    private void fetchApprovalData(ApproveProcessData ap) {
        String sql = "SELECT g.usergroupname, u.username, a.* FROM  harapprovelist a LEFT OUTER JOIN harusergroup g ON g.usrgrpobjid=a.usrgrpobjid LEFT OUTER JOIN harallusers u ON u.usrobjid=a.usrobjid WHERE a.processobjid=" + ap.getId();
        try {
            SqlQuery query = new SqlQuery(m_session);
            query.setBypassAccess();
            query.setStatement(sql);
            query.executeQuery();
            if (query.isOk()) {
                ContainerResultSet rs = query.getResultSet();
                for (int r = 0; r < rs.getRowCount(); r++) {
                    processApprovalResultRow(rs, r, ap);
                }
            }    
            else {
                System.out.println("Query '" + sql + "' failed:");
                System.out.println(query.getErrMsg());
            }
        } catch (CmsdkException e) {
            e.printStackTrace();
        }
    }

    /**
     * Notify counterpart of fetchApprovalData, reading the notify-list rows of np.
     */
    private void fetchNotifyData(NotifyProcessData np) {
        String sql = "SELECT g.usergroupname, u.username, n.* FROM  harnotifylist n LEFT OUTER JOIN harusergroup g ON g.usrgrpobjid=n.usrgrpobjid LEFT OUTER JOIN harallusers u ON u.usrobjid=n.usrobjid WHERE n.processobjid=" + np.getId();
        try {
            SqlQuery query = new SqlQuery(m_session);
            query.setBypassAccess();
            query.setStatement(sql);
            query.executeQuery();
            if (query.isOk()) {
                ContainerResultSet rs = query.getResultSet();
                for (int r = 0; r < rs.getRowCount(); r++) {
                    processNotifyResultRow(rs, r, np);
                }
            }    
            else {
                System.out.println("Query '" + sql + "' failed:");
                System.out.println(query.getErrMsg());
            }
        } catch (CmsdkException e) {
            e.printStackTrace();
        }
    }

   /**
    * Loads the project with id pid and everything under it, or returns null unless exactly one
    * project row matches. The order matters: states must be added before their access and
    * processes are read. Each process's id comes from its PROCESSOBJID column and must be set
    * before its type table, lists and linked processes are queried.
    */
   public ProjectData fetchProjectData(long pid, String brokerName) {
        String stmt = "SELECT uc.username as CREATORNAME, um.username as MODIFIERNAME, e.* FROM harenvironment e, harallusers uc, harallusers um WHERE envobjid = " + pid + " AND uc.usrobjid = e.creatorid AND um.usrobjid = e.modifierid";
        List<DataBase> res = fetchData(stmt, ProjectData.class);
        
        if (res.size() == 1) {
            ProjectData ret = (ProjectData)res.get(0);
            // BROKER is not a column; it is added as ordinary data so it travels with the other
            // project values.
            ret.addData("BROKER", brokerName);
            
            fetchAccessData("harenvironmentaccess", "envobjid", ret);

            // States come back sorted by stateorder, so getState(n) follows that order.
            String stmt2 = "SELECT uc.username as CREATORNAME, um.username as MODIFIERNAME, v.viewname, s.* FROM harstate s, harview v, harallusers uc, harallusers um WHERE v.viewobjid = s.viewobjid AND s.envobjid = " + pid + " AND uc.usrobjid = s.creatorid AND um.usrobjid = s.modifierid ORDER BY s.stateorder";
            for (DataBase state : fetchData(stmt2, StateData.class)) {
                ret.addState((StateData)state);
            }
            
            for (int n = 0; n < ret.getStateCount(); n++) {
                StateData s = ret.getState(n);
                fetchAccessData("harstateaccess", "stateobjid", s);
                
                String stmt3 = "SELECT p.* FROM harstateprocess p WHERE p.stateobjid = " + s.getId() + " ORDER BY p.processname";
                // PROCESSTYPE picks the subclass, so approve and notify processes arrive as
                // ApproveProcessData and NotifyProcessData, which the casts below rely on.
                for (DataBase process : fetchData(stmt3, ProcessData.class, "PROCESSTYPE")) {
                    s.addProcess((ProcessData)process);
                }
                
                // A single query per state fetches the grants of all its processes and routes them
                // through the state's process hash.
                fetchAccessData("harstateprocessaccess", "processobjid", "stateobjid", s.getId(), s.getProcessHash());
                
                for (int m = 0; m < s.getProcessCount(); m++) {
                    ProcessData pr = s.getProcess(m);
                    
                    // Each listed type reads its own table; a type not listed gets no extra
                    // columns but still has its linked processes read.
                    String procType = pr.getProcessType();
                    if (procType.equals("ApproveProcess")) {
                        fetchProcessData(pr, "harapprove");
                        fetchApprovalData((ApproveProcessData)pr);
                    }
                    else if (procType.equals("CheckInProcess")) {
                        fetchProcessData(pr, "harcheckinproc");
                    }
                    else if (procType.equals("CheckOutProcess")) {
                        fetchProcessData(pr, "harcheckoutproc");
                    }
                    else if (procType.equals("CompareViewProcess")) {
                        // No process table is read for this type.
                    }
                    else if (procType.equals("ConcurrentMergeProcess")) {
                        fetchProcessData(pr, "harconmrgproc");
                    }
                    else if (procType.equals("CreatePackageProcess")) {
                        fetchProcessData(pr, "harcrpkgproc");
                    }
                    else if (procType.equals("CrossEnvMergeProcess")) {
                        fetchProcessData(pr, "harcrsenvmrgproc");
                    }
                    else if (procType.equals("DeletePackageProcess")) {
                        fetchProcessData(pr, "hardelpkgproc");
                    }
                    else if (procType.equals("DeleteVersionsProcess")) {
                        fetchProcessData(pr, "hardelversproc");
                    }
                    else if (procType.equals("DemoteProcess")) {
                        fetchProcessData(pr, "hardemoteproc");
                    }
                    else if (procType.equals("InteractiveMergeProcess")) {
                        fetchProcessData(pr, "harintmrgproc");
                    }
                    else if (procType.equals("ListVersionProcess")) {
                        fetchProcessData(pr, "harlistversproc");
                    }
                    else if (procType.equals("MoveItemProcess")) {
                        fetchProcessData(pr, "harmoveitemproc");
                    }
                    else if (procType.equals("MovePackageProcess")) {
                        fetchProcessData(pr, "harmovepkgproc");
                    }
                    else if (procType.equals("MovePathProcess")) {
                        fetchProcessData(pr, "harmovepathproc");
                    }
                    else if (procType.equals("NotifyProcess")) {
                        fetchProcessData(pr, "harnotify");
                        fetchNotifyData((NotifyProcessData)pr);
                    }
                    else if (procType.equals("PromoteProcess")) {
                        fetchProcessData(pr, "harpromoteproc");
                    }
                    else if (procType.equals("RemoveItemProcess")) {
                        fetchProcessData(pr, "harremitemproc");
                    }
                    else if (procType.equals("RemovePathProcess")) {
                        fetchProcessData(pr, "harremovepathproc");
                    }
                    else if (procType.equals("RenameItemProcess")) {
                        fetchProcessData(pr, "harrenameitemproc");
                    }
                    else if (procType.equals("RenamePathProcess")) {
                        fetchProcessData(pr, "harrenamepathproc");
                    }
                    else if (procType.equals("SwitchPackageProcess")) {
                        fetchProcessData(pr, "harswitchpkgproc");
                    }
                    else if (procType.equals("TakeSnapshotProcess")) {
                        fetchProcessData(pr, "harsnapviewproc");
                    }
                    else if (procType.equals("UDPProcess")) {
                        fetchProcessData(pr, "harudp");
                    }
                    
                    // Linked processes are typed by the same column, but only notify and UDP ones
                    // get their details read below.
                    String stmt5 = "SELECT * FROM harlinkedprocess WHERE parentprocobjid = " + pr.getId();
                    for (DataBase linked : fetchData(stmt5, ProcessData.class, "PROCESSTYPE")) {
                        pr.addLinkedProcess((ProcessData)linked);
                    }
                    
                    for (int l = 0; l < pr.getLinkedProcessCount(); l++) {
                        ProcessData lp = pr.getLinkedProcess(l);
                        String linkedProcType = lp.getProcessType();
                        if (linkedProcType.equals("NotifyProcess")) {
                            fetchProcessData(lp, "harnotify");
                            fetchNotifyData((NotifyProcessData)lp);
                        }
                        else if (linkedProcType.equals("UDPProcess")) {
                            fetchProcessData(lp, "harudp");
                        }
                    }
                }
            }
            return ret;
        }
        
        return null;
    }
}
