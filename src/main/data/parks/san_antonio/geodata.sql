-- Reference points for GPS -> map: a 21 x 21 grid over the course box (lat 29.52..29.51, lon -98.52..-98.505),
-- ZMAPX/ZMAPY = fraction of the map (0..1, y from the top). Each cell is cut into two triangles; links go both ways.
CREATE TABLE ZSWLINKEDMAPPEDLOCATION (Z_PK INTEGER PRIMARY KEY, ZLAT REAL, ZLON REAL, ZMAPX REAL, ZMAPY REAL);
CREATE TABLE Z_1LINKED (Z_1LINKED INTEGER, REFLEXIVE INTEGER);
WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 20)
INSERT INTO ZSWLINKEDMAPPEDLOCATION
  SELECT r.i * 21 + c.i + 1, 29.52 - r.i * 0.0005, -98.52 + c.i * 0.00075, c.i / 20.0, r.i / 20.0 FROM n r, n c;
-- right, down and down-right neighbours
INSERT INTO Z_1LINKED
  SELECT b.Z_PK, a.Z_PK FROM ZSWLINKEDMAPPEDLOCATION a JOIN ZSWLINKEDMAPPEDLOCATION b
  ON (b.Z_PK = a.Z_PK + 1 AND (a.Z_PK - 1) % 21 < 20) OR b.Z_PK = a.Z_PK + 21 OR (b.Z_PK = a.Z_PK + 22 AND (a.Z_PK - 1) % 21 < 20);
INSERT INTO Z_1LINKED SELECT REFLEXIVE, Z_1LINKED FROM Z_1LINKED;
