<?xml version="1.0" encoding="ISO-8859-1"?>
<helpset version="2.0">
	<title>Red Bird SFX Help</title>
	<maps>
		<homeID>intro</homeID>
		<mapref location="redbird-help/map.jhm"/>
	</maps>
	<view>
		<name>TOC</name>
		<label>Contents</label>
		<type>javax.help.TOCView</type>
		<data>redbird-help/toc.xml</data>
	</view>
</helpset>
