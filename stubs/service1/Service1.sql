-- Stand-in data for the app's SOAP web service (service1.asmx): the tables the app's queries and
-- the service's methods read or write, with a few sample rows for web site demo. H2 in
-- MODE=MSSQLServer; dates are relative to the run date. No value holds '; ' or '=' (the app
-- splits the printed reply on them).
CREATE SCHEMA IF NOT EXISTS dbo;
SET SCHEMA dbo;

CREATE TABLE tblSite (SiteID VARCHAR(20), WebSite VARCHAR(50), SiteNo VARCHAR(10));
INSERT INTO tblSite VALUES ('TOWER', 'demo', '101'), ('PLANT', 'demo', '102');

CREATE TABLE tblFacility (ID VARCHAR(20), WebSite VARCHAR(50), Product VARCHAR(10), Description VARCHAR(100),
  BC_Facility VARCHAR(10), [Type] VARCHAR(50), Address1 VARCHAR(100), UDF2 VARCHAR(100), qcpassratio INT);
INSERT INTO tblFacility VALUES
  ('TOWER', 'demo', 'JAMS', 'Main Tower', '10', 'Office', '100 Main St', '', 80),
  ('PLANT', 'demo', 'FAMS', 'North Plant', '20', 'Industrial', '5 Mill Rd', NULL, NULL);

CREATE TABLE tblFacilityWO (FacilityID VARCHAR(20), Rate_Text VARCHAR(100), Rate_Value VARCHAR(100),
  JamsToBuildingID VARCHAR(50), JamsToFloorID VARCHAR(50), JamsToZoneID VARCHAR(50), JamsToRoomID VARCHAR(50),
  FamsToBuildingID VARCHAR(50), FamsToFloorID VARCHAR(50), FamsToZoneID VARCHAR(50), FamsToRoomID VARCHAR(50));
INSERT INTO tblFacilityWO VALUES
  ('TOWER', 'Pass,Fail', '1,0', 'Building A', '1st Floor', 'Lobby', '101', 'Building B', '1st Floor', 'Dock', 'B101'),
  ('PLANT', 'Pass,Fail', '1,0', 'Building C', '1st Floor', 'Line 1', 'C101', 'Building C', '1st Floor', 'Line 1', 'C101');

CREATE TABLE tblFacilityLocDesc (FacilityID VARCHAR(20), Loc1Desc VARCHAR(50), Loc2Desc VARCHAR(50),
  Loc3Desc VARCHAR(50), Loc4Desc VARCHAR(50), Loc5Desc VARCHAR(50));
INSERT INTO tblFacilityLocDesc VALUES ('TOWER', 'Site', 'Building', 'Floor', 'Zone', 'Room');

CREATE TABLE tblUser (UserID VARCHAR(100), Password VARCHAR(50), [Type] VARCHAR(50), FirstName VARCHAR(50),
  LastName VARCHAR(50), DefaultTAMS VARCHAR(10));
INSERT INTO tblUser VALUES
  ('demo.jsmith', 'pass123', 'User', 'John', 'Smith', 'JAMS'),
  ('demo.alee', 'admin123', 'Site Admin', 'Ann', 'Lee', 'FAMS'),
  ('demo.tina', 'tenant123', 'Tenant Mobile', 'Tina', 'Park', NULL),
  ('demo.guest', 'guest123', 'Viewer', 'Gus', 'Green', NULL);

CREATE TABLE tblTenant (ID VARCHAR(20), FirstName VARCHAR(50), LastName VARCHAR(50), WebSite VARCHAR(50),
  FacilityID VARCHAR(20), TenantID VARCHAR(20), UserID VARCHAR(100));
INSERT INTO tblTenant VALUES ('1', 'Tina', 'Park', 'demo', 'TOWER', 'T-01', 'demo.tina');

-- tblFloor.ID is a building; tblLocation.FloorID its building, ID the floor, SubLocation1/2 zone/room.
CREATE TABLE tblFloor (ID VARCHAR(50), FacilityID VARCHAR(20), BC_Floor VARCHAR(10));
INSERT INTO tblFloor VALUES ('Building A', 'TOWER', 'A'), ('Building B', 'TOWER', 'B'), ('Building C', 'PLANT', 'C');

CREATE TABLE tblLocation (FacilityID VARCHAR(20), FloorID VARCHAR(50), ID VARCHAR(50), SubLocation1 VARCHAR(50),
  SubLocation2 VARCHAR(50), [Type] VARCHAR(50), BC_Area VARCHAR(10), BC_Zone VARCHAR(10), BC_Room VARCHAR(10));
INSERT INTO tblLocation VALUES
  ('TOWER', 'Building A', '1st Floor', 'Lobby', '101', 'Equipment', '1', 'L', '101'),
  ('TOWER', 'Building A', '2nd Floor', 'East', '201', 'Equipment', '2', 'E', '201'),
  ('TOWER', 'Building B', '1st Floor', 'Dock', 'B101', 'Equipment', '1', 'D', '101'),
  ('PLANT', 'Building C', '1st Floor', 'Line 1', 'C101', 'Equipment', '1', 'L', '101');

CREATE TABLE tblEquip (FacilityID VARCHAR(20), ID VARCHAR(50), FloorID VARCHAR(50), AreaID VARCHAR(50),
  SubLocation1 VARCHAR(50), SubLocation2 VARCHAR(50));
INSERT INTO tblEquip VALUES
  ('TOWER', 'AHU-1', 'Building A', '1st Floor', 'Lobby', '101'),
  ('TOWER', 'PUMP-2', 'Building B', '1st Floor', 'Dock', 'B101'),
  ('PLANT', 'BOILER-1', 'Building C', '1st Floor', 'Line 1', 'C101');

CREATE TABLE tblPMEquip (AutoKey INT, FacilityID VARCHAR(20), PMKey INT, EquipID VARCHAR(50));
INSERT INTO tblPMEquip VALUES (1, 'TOWER', 1, 'AHU-1'), (2, 'TOWER', 2, 'PUMP-2'), (3, 'TOWER', 3, 'AHU-1'),
  (4, 'PLANT', 4, 'BOILER-1');

-- The service's PM schedule view (the app reads WebFAMS.dbo.qryPM).
CREATE TABLE qryPM (PMKey INT, FacilityID VARCHAR(20), ScheduledDate DATETIME, Description VARCHAR(200), Status VARCHAR(20));
INSERT INTO qryPM VALUES
  (1, 'TOWER', CURRENT_DATE, 'Replace AHU filters', 'Open'),
  (2, 'TOWER', DATEADD(DAY, 3, CURRENT_DATE), 'Check pump seals', 'Open'),
  (3, 'TOWER', DATEADD(DAY, 7, CURRENT_DATE), 'Clean AHU coils', 'Open'),
  (4, 'PLANT', DATEADD(DAY, 2, CURRENT_DATE), 'Boiler inspection', 'Open');

CREATE SEQUENCE WOSeq START WITH 2001;
CREATE TABLE tblWO (ID VARCHAR(20), FacilityID VARCHAR(20), UDF1 VARCHAR(50), Status VARCHAR(20),
  RequestDate DATETIME, OpenDate DATETIME, CloseDate DATETIME, DueDate DATETIME, Description VARCHAR(2000),
  DelayDesc CLOB, DeficiencyType VARCHAR(50), AssignedBy VARCHAR(50), AssignedTo VARCHAR(50),
  FloorID VARCHAR(50), AreaID VARCHAR(50), ZoneID VARCHAR(50), RoomID VARCHAR(50), LastUpdatedBy VARCHAR(50));
INSERT INTO tblWO VALUES
  ('WO1001', 'TOWER', NULL, 'Open', CURRENT_DATE, CURRENT_DATE, NULL, DATEADD(DAY, 5, CURRENT_DATE),
   'Leaking faucet', NULL, 'Plumbing', 'Ann Lee', 'John Smith', 'Building A', '1st Floor', 'Lobby', '101', 'alee'),
  ('WO1002', 'TOWER', NULL, 'Completed', DATEADD(DAY, 1 - DAY(CURRENT_DATE), CURRENT_DATE),
   DATEADD(DAY, 1 - DAY(CURRENT_DATE), CURRENT_DATE), CURRENT_DATE, NULL,
   'Light out in hall', 'Replaced lamp', 'Electrical', 'Ann Lee', 'John Smith', 'Building A', '2nd Floor', 'East', '201', 'jsmith'),
  ('WO1003', 'PLANT', NULL, 'In Progress', CURRENT_DATE, CURRENT_DATE, NULL, NULL,
   'Door sticks', NULL, NULL, NULL, NULL, 'Building C', '1st Floor', 'Line 1', 'C101', NULL);

CREATE TABLE tblAutoJobLog (AutoKey INT, JobName VARCHAR(100), Description VARCHAR(2000), PassFail VARCHAR(1), JobType VARCHAR(50));
INSERT INTO tblAutoJobLog VALUES
  (1, 'GoogleDoc_Pro Upload', 'Sheet uploaded****12 rows', '1', 'GoogleDoc_Pro'),
  (2, 'GoogleDoc_Pro Upload', 'Sheet upload failed****Timeout', '0', 'GoogleDoc_Pro'),
  (3, 'GoogleDoc_Pro Export', 'Report exported****3 files', '1', 'GoogleDoc_Pro'),
  (4, 'Nightly Backup', 'Backup done', '1', 'Backup');

-- What SmartPhone receives: one row per record, fields in the senders' order.
CREATE TABLE tblWorkTrackingAllData (WebSite VARCHAR(50), WorkType VARCHAR(20), FacilityID VARCHAR(20),
  Building VARCHAR(50), Floor VARCHAR(50), Zone VARCHAR(50), Room VARCHAR(50), ScheduledDate VARCHAR(20),
  StartTime VARCHAR(30), EndTime VARCHAR(30), TypeKey VARCHAR(50), Description VARCHAR(2000),
  ImagePictureA VARCHAR(200), ImagePictureB VARCHAR(200), ImagePictureC VARCHAR(200), UserName VARCHAR(100),
  UDF1 VARCHAR(100), UDF2 VARCHAR(100), UDF3 VARCHAR(100), UDF4 VARCHAR(100), UserID VARCHAR(100));

-- What SendImages / SendImagesbyType receive.
CREATE TABLE tblImages (WebSite VARCHAR(50), FacilityID VARCHAR(50), FileName VARCHAR(200), WorkType VARCHAR(20), ImageData VARBINARY);
