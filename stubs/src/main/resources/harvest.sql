-- Stand-in for the Harvest server's database: the tables and columns that the Babbage plug-in
-- reads, and seed data. Projects 1 and 2 differ in states, processes, values, access, approve and
-- notify lists; project 3 names project 1 as its template in its note; project 4 is inactive.
CREATE TABLE harallusers (usrobjid INT PRIMARY KEY, username VARCHAR(64));
CREATE TABLE harusergroup (usrgrpobjid INT PRIMARY KEY, usergroupname VARCHAR(64));
CREATE TABLE harview (viewobjid INT PRIMARY KEY, viewname VARCHAR(64));
CREATE TABLE harenvironment (envobjid INT PRIMARY KEY, environmentname VARCHAR(64), envisactive CHAR(1),
  isarchive CHAR(1) DEFAULT 'N', note VARCHAR(255), creatorid INT DEFAULT 1,
  creationtime TIMESTAMP DEFAULT TIMESTAMP '2026-01-05 09:00:00', modifierid INT DEFAULT 1,
  modifiedtime TIMESTAMP DEFAULT TIMESTAMP '2026-02-10 14:30:00');
CREATE TABLE harstate (stateobjid INT PRIMARY KEY, envobjid INT, statename VARCHAR(64), stateorder INT,
  viewobjid INT, locationx INT DEFAULT 0, locationy INT DEFAULT 0,
  creatorid INT DEFAULT 1, creationtime TIMESTAMP DEFAULT TIMESTAMP '2026-01-05 09:00:00', modifierid INT DEFAULT 1,
  modifiedtime TIMESTAMP DEFAULT TIMESTAMP '2026-02-10 14:30:00');
CREATE TABLE harstateprocess (processobjid INT PRIMARY KEY, stateobjid INT, processname VARCHAR(64),
  processtype VARCHAR(64), processorder INT);
CREATE TABLE harlinkedprocess (processobjid INT PRIMARY KEY, parentprocobjid INT, processname VARCHAR(64),
  processtype VARCHAR(64), processorder INT);
CREATE TABLE harenvironmentaccess (envobjid INT, usrgrpobjid INT, secureaccess CHAR(1), updateaccess CHAR(1),
  viewaccess CHAR(1));
CREATE TABLE harstateaccess (stateobjid INT, usrgrpobjid INT, updateaccess CHAR(1), updatepkgaccess CHAR(1));
CREATE TABLE harstateprocessaccess (processobjid INT, stateobjid INT, usrgrpobjid INT, executeaccess CHAR(1));
CREATE TABLE harapprovelist (processobjid INT, usrobjid INT, usrgrpobjid INT);
CREATE TABLE harnotifylist (processobjid INT, usrobjid INT, usrgrpobjid INT);
-- One table a process type, each with the creator and modifier the plug-in joins to user names.
CREATE TABLE harapprove (processobjid INT PRIMARY KEY, creatorid INT DEFAULT 1, modifierid INT DEFAULT 1);
CREATE TABLE harnotify (processobjid INT PRIMARY KEY, creatorid INT DEFAULT 1, modifierid INT DEFAULT 1);
CREATE TABLE harudp (processobjid INT PRIMARY KEY, creatorid INT DEFAULT 1, modifierid INT DEFAULT 1);
CREATE TABLE harpromoteproc (processobjid INT PRIMARY KEY, creatorid INT DEFAULT 1, modifierid INT DEFAULT 1,
  tostateid INT);
CREATE TABLE hardemoteproc (processobjid INT PRIMARY KEY, creatorid INT DEFAULT 1, modifierid INT DEFAULT 1,
  tostateid INT);
CREATE TABLE harcheckinproc (processobjid INT PRIMARY KEY, creatorid INT DEFAULT 1, modifierid INT DEFAULT 1,
  modeoption INT, pathoption INT, itemoption INT, clientdir VARCHAR(255), viewpath VARCHAR(255));
CREATE TABLE harcheckoutproc (processobjid INT PRIMARY KEY, creatorid INT DEFAULT 1, modifierid INT DEFAULT 1,
  pathoption INT, clientdir VARCHAR(255), viewpath VARCHAR(255));
CREATE TABLE harconmrgproc (processobjid INT PRIMARY KEY, creatorid INT DEFAULT 1, modifierid INT DEFAULT 1,
  mergerule CHAR(1), placement CHAR(1));

INSERT INTO harallusers VALUES (1, 'admin'), (2, 'alice'), (3, 'bob'), (4, 'harvest');
INSERT INTO harusergroup VALUES (1, 'Administrator'), (2, 'ESD Developer'), (3, 'Lead Developer'),
  (4, 'Senior Developer'), (5, 'QA'), (6, 'Public');
INSERT INTO harview VALUES (1, 'DEV'), (2, 'TEST'), (3, 'PROD'), (4, 'QA');

INSERT INTO harenvironment (envobjid, environmentname, envisactive, note) VALUES
  (1, 'Standard Lifecycle', 'T', 'Company standard lifecycle'),
  (2, 'Web Portal', 'T', 'Portal team lifecycle'),
  (3, 'Payments', 'T', 'Company standard lifecycle TEMPLATE=1'),
  (4, 'Legacy Mainframe', 'F', 'Retired');
INSERT INTO harenvironmentaccess VALUES (1, 1, 'Y', 'Y', 'Y'), (1, 6, 'N', 'N', 'Y'), (2, 1, 'Y', 'Y', 'Y'),
  (2, 5, 'N', 'N', 'Y'), (3, 1, 'Y', 'Y', 'Y'), (3, 6, 'N', 'N', 'Y');

INSERT INTO harstate (stateobjid, envobjid, statename, stateorder, viewobjid) VALUES
  (10, 1, 'Development', 1, 1), (11, 1, 'Test', 2, 2), (12, 1, 'Production', 3, 3),
  (20, 2, 'Development', 1, 1), (21, 2, 'QA', 2, 4), (22, 2, 'Production', 3, 3),
  (30, 3, 'Development', 1, 1), (31, 3, 'Test', 2, 2), (32, 3, 'Production', 3, 3),
  (40, 4, 'Development', 1, 1);
INSERT INTO harstateaccess VALUES (10, 2, 'Y', 'Y'), (20, 2, 'Y', 'N'), (30, 2, 'Y', 'Y');

INSERT INTO harstateprocess VALUES
  (100, 10, 'Check Out', 'CheckOutProcess', 1), (101, 10, 'Check In', 'CheckInProcess', 2),
  (102, 10, 'Promote to Test', 'PromoteProcess', 3), (110, 11, 'Approve Release', 'ApproveProcess', 1),
  (111, 11, 'Promote to Production', 'PromoteProcess', 2), (112, 11, 'Merge Branches', 'ConcurrentMergeProcess', 3),
  (120, 12, 'Notify Operations', 'NotifyProcess', 1),
  (200, 20, 'Check Out', 'CheckOutProcess', 1), (201, 20, 'Check In', 'CheckInProcess', 2),
  (202, 20, 'Promote to QA', 'PromoteProcess', 3), (210, 21, 'Approve Release', 'ApproveProcess', 1),
  (211, 21, 'Promote to Production', 'PromoteProcess', 2), (212, 21, 'Merge Branches', 'ConcurrentMergeProcess', 3),
  (220, 22, 'Notify Operations', 'NotifyProcess', 1), (221, 22, 'Demote to QA', 'DemoteProcess', 2),
  (300, 30, 'Check Out', 'CheckOutProcess', 1), (301, 30, 'Check In', 'CheckInProcess', 2),
  (302, 30, 'Promote to Test', 'PromoteProcess', 3),
  (400, 40, 'Check Out', 'CheckOutProcess', 1);
INSERT INTO harlinkedprocess VALUES (500, 102, 'Notify Testers', 'NotifyProcess', 1),
  (501, 102, 'Run Build', 'UDPProcess', 2), (502, 101, 'Notify Leads', 'NotifyProcess', 1),
  (600, 202, 'Notify Testers', 'NotifyProcess', 1), (601, 201, 'Notify Leads', 'NotifyProcess', 1);
INSERT INTO harstateprocessaccess VALUES (101, 10, 3, 'Y'), (101, 10, 2, 'Y'), (201, 20, 4, 'Y'),
  (301, 30, 3, 'Y'), (102, 10, 3, 'Y'), (202, 20, 5, 'Y');

INSERT INTO harcheckoutproc VALUES (100, 1, 1, 1, 'c:\dev', '\Portal'), (200, 1, 2, 1, 'c:\work', '\Portal'),
  (300, 1, 1, 1, 'c:\pay', '\Payments'), (400, 1, 1, 1, 'c:\mf', '\Mainframe');
INSERT INTO harcheckinproc VALUES (101, 1, 1, 0, 0, 0, 'c:\dev', '\Portal'), (201, 1, 3, 1, 0, 1, 'c:\work', '\Portal'),
  (301, 1, 1, 0, 0, 0, 'c:\pay', '\Payments');
INSERT INTO harpromoteproc (processobjid, tostateid) VALUES (102, 11), (111, 12), (202, 21), (211, 22), (302, 31);
INSERT INTO hardemoteproc (processobjid, tostateid) VALUES (221, 21);
INSERT INTO harconmrgproc (processobjid, mergerule, placement) VALUES (112, 'B', 'A'), (212, 'E', 'A');
INSERT INTO harapprove (processobjid) VALUES (110), (210);
INSERT INTO harnotify (processobjid) VALUES (120), (220), (500), (502), (600), (601);
INSERT INTO harudp (processobjid) VALUES (501);
-- Process 210 has no approver and process 220 no one to notify.
INSERT INTO harapprovelist VALUES (110, NULL, 5), (110, 2, NULL);
INSERT INTO harnotifylist VALUES (120, NULL, 1), (120, 4, NULL), (500, 3, NULL), (502, 2, NULL), (502, 4, NULL),
  (600, 2, NULL), (601, 2, NULL);
